package com.jalritix.RevolutionaryActs.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalritix.RevolutionaryActs.android.R;
import com.jalritix.RevolutionaryActs.android.models.Act;

/**
 * Provides the data for an Act fragment based on the index positioning in the horizontal list
 * view via a custom ArrayAdapter, and loads it into the fragment at runtime using an inflater
 * which implements an asynchronous loading of the ImageViews in order to avoid bogging down the main UI thread.
 */
public class ActsAdapter extends ArrayAdapter<Act> {

    /*
    ** Static Private Instance Variables **
     */
    private static final String TAG = "ActsAdapter";

    /*
    ** Private Instance Variables **
     */
    private Act[] mActs = null;
    private int mLayoutResourceId;
    /**
     * Must be an Activity. getView casts it both for the inflater and for posting back to the UI
     * thread.
     */
    private Context mContext;

    // ------------------------------------------------------------------------------------------ //
    // ---------------- Constructor(s) ---------------------------------------------------------- //
    // ------------------------------------------------------------------------------------------ //

    public ActsAdapter(Context context, int layoutResourceId, Act[] objects) {
        super(context, layoutResourceId, objects);
        this.mLayoutResourceId = layoutResourceId;
        this.mContext = context;
        this.mActs = objects;
    }

    // ------------------------------------------------------------------------------------------ //
    // ---------------- Public Methods, extend ArrayAdapter ------------------------------------- //
    // ------------------------------------------------------------------------------------------ //

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if(row == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            // Using parent context explicitly since we are inflating a ListView
            // (see inflate() definition)
            row = inflater.inflate(mLayoutResourceId, parent, false);

            // Extract/bind the holder with ImageView logic
            holder = new ViewHolder();
            holder.imgIcon = (ImageView)row.findViewById(R.id.act_list_item_image);

            // The holder is stored on the row, so a recycled row skips the findViewById for its
            // image.
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        // Assign data
        Act act = mActs[position];
        // The updated marker is looked up on every call instead of being kept in the holder.
        ImageView updatedImageView = ((ImageView)row.findViewById(R.id.act_list_item_updated));
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the marker
        // shows.
        updatedImageView.setVisibility(act.getUpdated() ? View.VISIBLE : View.INVISIBLE);
        // Clears a recycled row's previous image so it isn't shown while the new bitmap decodes.
        holder.imgIcon.setImageDrawable(null);

        final ViewHolder finalHolder = holder;
        final int imageResourceId = act.getImageResourceId();
        holder.imageResourceId = imageResourceId;
        // Each getView call starts its own thread, so decoding stays off the UI thread.
        final Thread thread = new Thread() {
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888. That halves the
                // bitmap memory and drops alpha.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                final Bitmap imageBitmap =
                        BitmapFactory.decodeResource(mContext.getResources(), imageResourceId, options);

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be touched on the UI thread, so the decoded bitmap is set
                        // from there. A row recycled for another act meanwhile keeps that act's image.
                        if (finalHolder.imageResourceId == imageResourceId) {
                            finalHolder.imgIcon.setImageBitmap(imageBitmap);
                        }
                    }
                });
            }
        };
        thread.start();

        return row;
    }

    // ------------------------------------------------------------------------------------------ //
    // ---------------- Static Classe(s) -------------------------------------------------------- //
    // ------------------------------------------------------------------------------------------ //

    static class ViewHolder {
        ImageView imgIcon;
        int imageResourceId;
    }
}
