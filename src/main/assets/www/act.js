// Shared by the act pages: WebViewFragment calls showNews() once the page of an updated act is loaded.
function showNews() {
    var note = document.createElement('p');
    note.id = 'news';
    note.textContent = 'This act was updated in this version of the app.';
    document.body.insertBefore(note, document.body.firstChild);
}
