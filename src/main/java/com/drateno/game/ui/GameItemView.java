/*
 * Renders one game in the more-games grid as an icon plus title, loads the icon through an
 * ImageBinder built from the game's image URL and icon path, and opens the game's link when the
 * icon is tapped. getView creates or reuses the view, a ViewHolder caches its two child views,
 * bindData sets the title and starts the icon load, and setListeners attaches the tap and
 * press-dimming handlers. The BitmapLoader comes from the caller and is only passed on to the
 * binder.
 */
package com.drateno.game.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateno.game.GameInfo;
import com.drateno.sdk.UIUtils;
import com.drateno.ui.adapter.ListItem;
import com.drateno.util.image.BitmapLoader;
import com.drateno.util.image.ImageBinder;

public class GameItemView extends ListItem {

    /**
     * Starts and tracks the icon load for this item's model; it is created once per item, so its
     * loaded state survives repeated getView calls.
     */
    private ImageBinder imageLoader;
    /**
     * Holder of the views last bound; in the cached-view path it belongs to itemView and is what
     * loadIcon reuses.
     */
    private ViewHolder holder;
    private View itemView;
    /**
     * Selects the layout path in getView: 1 recycles the adapter's convertView, any other value
     * keeps a private view per item.
     */
    private int viewType = 0;
    private GameInfo model;
    private BitmapLoader bitmapLoader;

    public GameItemView(Context context, GameInfo model, BitmapLoader bitmapLoader) {
        super(context);

        this.model = model;
        this.bitmapLoader = bitmapLoader;
        imageLoader = new ImageBinder(context, bitmapLoader, model.imageUrl, model.getIconPath());
    }

    @Override
    public View getView(View convertView) {
        View item = null;
        if (viewType == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        UIUtils.getResLayout(context, "drateno_moregames_icon_item"), null);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // Recycled views carry the holder set as their tag when they were inflated.
                holder = (ViewHolder) convertView.getTag();
            }
            bindData(holder);
            setListeners(holder);
            item = convertView;
        } else {
            // The item inflates its own view once and returns it on every later call, ignoring
            // convertView; title and listeners are bound only that first time.
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(
                        UIUtils.getResLayout(context, "drateno_moregames_icon_item"), null);
                holder = createViewHolder(itemView);
                bindData(holder);
                setListeners(holder);
            } else {
                // Later calls only retry the icon, which loadIcon skips once the binder reports it
                // loaded.
                loadIcon(holder);
            }
            item = itemView;
        }
        return item;
    }

    private ViewHolder createViewHolder(View view) {

        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageSwitcher) view.findViewById(UIUtils
                .getResId(context, "drateno_moregames_item_icon"));
        holder.title = (TextView) view.findViewById(UIUtils
                .getResId(context, "drateno_moregames_item_title"));

        return holder;
    }

    private void bindData(ViewHolder viewHolder) {
        if (model != null) {
            viewHolder.title.setText(model.title);
            loadIcon(viewHolder);
        }
    }

    private void loadIcon(ViewHolder viewHolder) {
        // Keeps a load that already finished from being restarted when the view is returned again.
        if (!imageLoader.isLoaded()) {
            imageLoader.setImage(viewHolder.icon, model.getIconPath());
        }
    }

    private void setListeners(ViewHolder viewHolder) {
        ImageSwitcher iv = viewHolder.icon;
        iv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Taps with no link do nothing; otherwise the link goes to whatever activity
                // handles ACTION_VIEW for that URI.
                if (!TextUtils.isEmpty(model.link)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(model.link));
                    context.startActivity(intent);
                }
            }
        });
        iv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The press effect targets the image the switcher currently shows, not the
                // switcher itself.
                ImageView iv = (ImageView) ((ImageSwitcher) v)
                        .getCurrentView();
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Drops the drawable to alpha 128 of 255 while the finger is down; invalidate
                    // redraws it.
                    iv.getDrawable().setAlpha(128);
                    v.invalidate();
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_OUTSIDE) {
                    iv.getDrawable().setAlpha(255);
                    v.invalidate();
                }
                // Returning false leaves the event unconsumed, so the click listener still fires
                // on release.
                return false;
            }
        });
    }

    public static GameItemView create(Context context, GameInfo model, BitmapLoader bitmapLoader) {
        return new GameItemView(context, model, bitmapLoader);
    }

    /**
     * Caches the icon and title views found by resource name, so a recycled view skips the
     * lookups.
     */
    static class ViewHolder {
        ImageSwitcher icon;
        TextView title;

    }

}
