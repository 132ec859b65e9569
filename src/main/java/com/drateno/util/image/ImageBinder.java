/*
 * Binds one URL to an ImageView or ImageSwitcher. setImage shows a placeholder, stamps the view
 * with an ImageTag and hands a lazily created TaggedLoadInfo to the BitmapLoader. On completion
 * the bitmap is placed only if the view's tag still matches and has not been applied. The
 * request's loading flag prevents a second submission while one is in flight.
 */
package com.drateno.util.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.drateno.sdk.UIUtils;

public class ImageBinder
{
	private BitmapLoader loader;
	private TaggedLoadInfo task;
	/**
	 * The last view passed to setImage. onLoaded reads it at completion time, so a result goes to
	 * the most recently bound view.
	 */
	private View view;
	private String url;
	private String tag;
	private Context context;
	private boolean loaded;
	
	/**
	 * Constructor.
	 */
	public ImageBinder(Context context, BitmapLoader loader, String url, String tag)
	{
		this.context = context;
		this.loader = loader;
		this.url = url;
		this.tag = tag;
	}
	
	/**
	 * Set image for {@link ImageSwitcher}.
	 * 
	 * @param view
	 *            , {@link ImageSwitcher}
	 * @param tag
	 *            , optional tag for control
	 */
	public void setImage(ImageSwitcher view, String tag)
	{
		setImage((View)view, tag);
	}
	
	/**
	 * Set image for imageView.
	 * 
	 * @param imageView
	 *            , the View of ImageView or ImageSwitcher
	 * @param tag
	 *            , optional tag for control
	 */
	private void setImage(View imageView, String tag)
	{
		this.view = imageView;
		this.showPlaceholder(view);
		ImageTag viewTag = null;
		View view = this.view;

		// A view that already carries an ImageTag keeps it, with its current value switched to
		// tag; any other view gets a fresh ImageTag.
		if (view.getTag() != null && view.getTag() instanceof ImageTag)
		{
			viewTag = (ImageTag)view.getTag();
			viewTag.setCurrent(tag);
		}
		else
		{
			viewTag = new ImageTag(tag);
		}

		// An applied tag means the image is already placed, so nothing is loaded. Otherwise the
		// request takes the view's tag object, which onLoaded later compares against the view's
		// tag.
		if (!viewTag.isApplied())
		{
			TaggedLoadInfo task = this.getTask();
			view.setTag(viewTag);

			// loading is set in onRetry and cleared in onLoaded, so a request already in flight is
			// not delivered twice.
			if (!task.isLoading())
			{
				task.setTag(viewTag);
				loader.deliver(task);
			}
		}
	}
	
	/**
	 * Get the task for this binder.
	 */
	private TaggedLoadInfo getTask()
	{
		// One request per binder, first tagged with the constructor's tag; setImage later replaces
		// that tag.
		if (task == null)
		{
			task = new TaggedLoadInfo(url, new ImageTag(tag));
			task.setListener(new LoadListener()
			{
				@Override
				public void onRetry()
				{
					task.setLoading(true);
				}
				
				@Override
				public void onLoaded(LoadInfo info)
				{
					if (info.getData() != null)
					{
						ImageTag infoTag = ((TaggedLoadInfo)info).getTag();
						ImageTag viewTag = null;
						
						View view = ImageBinder.this.view;
						if (view.getTag() != null && view.getTag() instanceof ImageTag)
						{
							viewTag = (ImageTag)view.getTag();
						}
						
						// The bitmap is applied only if the view's tag still matches this request
						// and has not been applied yet, so a view rebound in the meantime keeps
						// its newer state.
						if (viewTag != null && ImageTag.matches(viewTag, infoTag) && !viewTag.isApplied())
						{
							ImageBinder.this.loaded = true;
							viewTag.markApplied(viewTag.current());
							setDrawable(view, new BitmapDrawable(info.getBitmap()));
						}
					}
					// Cleared on success and failure alike, so a later setImage can submit again.
					task.setLoading(false);
				}
			});
		}
		return task;
	}
	
	/**
	 * Set the drawable.
	 */
	private void setDrawable(View view, BitmapDrawable drawable)
	{
		if (view instanceof ImageSwitcher)
		{
			((ImageSwitcher)view).setImageDrawable(drawable);
		}
		else if (view instanceof ImageView)
		{
			((ImageView)view).setImageDrawable(drawable);
		}
	}
	
	/**
	 * show the placeholder of view.
	 */
	private void showPlaceholder(View view)
	{
		if (view instanceof ImageSwitcher)
		{
			ImageSwitcher iv = (ImageSwitcher)view;
			// The factory and the switch animations are installed only while the switcher has no
			// children, that is, on first use.
			if (iv.getChildCount() == 0)
			{
				iv.setFactory(new ViewSwitcher.ViewFactory()
				{
					@Override
					public View makeView()
					{
						ImageView i = new ImageView(context);
						i.setBackgroundColor(0xFF000000);
						i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
						i.setScaleType(ImageView.ScaleType.FIT_XY);
						i.setBackgroundColor(0x00000000);
						
						return i;
					}
				});
				
				iv.setImageDrawable(context.getResources().getDrawable(UIUtils.getResDrawable(context, "drateno_placeholder_icon")));
				iv.setInAnimation(UIUtils.createAnimation(1));
				iv.setOutAnimation(UIUtils.createAnimation(2));
			}
		}
		else if (view instanceof ImageView)
		{
			((ImageView)view).setImageDrawable(context.getResources().getDrawable(UIUtils.getResDrawable(context, "drateno_placeholder_icon")));
		}
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}
	
}
