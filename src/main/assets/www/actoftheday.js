// WebViewFragment calls setDay(day, imageLocation) once the page is loaded.
function setDay(day, imageLocation) {
    document.getElementById('image').src = imageLocation;
    document.getElementById('act').href = 'revact://act?actId=' + day;
}
