/*
 * Shows the more-games list as swipeable pages of icon grids, one GridView per page inside a
 * WorkSpace, with a page indicator and previous and next buttons. onCreate reads quiet mode, the
 * listener and the game data from the intent extras, parses the games and hands off to
 * showContent, which builds the indicator and the pages. Each page gets its own ItemListAdapter of
 * GameItemViews sharing one BitmapLoader. Only the first grid gets its adapter at once, and
 * onPageChanged attaches the rest as they are shown. A configuration change discards adapters and
 * loader and rebuilds everything with the row and column counts read again.
 */
package com.drateno.game.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.drateno.common.ui.Yodo1BaseActivity;
import com.drateno.game.GameInfo;
import com.drateno.sdk.SDKUtils;
import com.drateno.sdk.UIUtils;
import com.drateno.util.Logger;
import com.drateno.ui.adapter.ItemListAdapter;
import com.drateno.ui.adapter.ListItem;
import com.drateno.util.image.BitmapCache;
import com.drateno.util.image.BitmapLoader;
import com.drateno.widget.PageIndicator;
import com.drateno.widget.WorkSpace;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Yodo1MoreGamesActivity extends Yodo1BaseActivity implements
        View.OnClickListener, WorkSpace.OnPageChangeListener {
    /**
     * Defaults only; applyOrientation overwrites columns, rows and pageSize from resources before
     * any page is built.
     */
    private int columns = 3;
    private int rows = 3;
    private int pageSize = columns * rows;

    private ArrayList<GameInfo> games;

    private BitmapLoader bitmapLoader;
    private WorkSpace workSpace;
    private PageIndicator pageIndicator;
    private boolean quietMode;
    private Yodo1MoreGamesListener moreGamesListener;
    /**
     * Adapters keyed by page index, created for every page in buildPages and attached to their
     * grids lazily.
     */
    private HashMap<Integer, BaseAdapter> adapters = new HashMap<Integer, BaseAdapter>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        quietMode = intent.getBooleanExtra("is_quiet_mode", false);

        String listenerKey = intent.getStringExtra("listener");
        if (listenerKey != null) {
            moreGamesListener = (Yodo1MoreGamesListener) SDKUtils.getSavedObject(listenerKey, true);
        }

        applyOrientation();

        try {
            JSONObject obj = (JSONObject) SDKUtils.getSavedObject(
                    intent.getStringExtra("data"), true);
            // A null data object or a missing games array throws into the catch below, which
            // reports RESULT_ERROR and finishes.
            JSONArray array = obj.getJSONArray("games");
            // An empty array leaves games null, which showContent treats as no data.
            if (array.length() > 0) {
                games = new ArrayList<GameInfo>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject mgObj = array.getJSONObject(i);
                    games.add(GameInfo.fromJson(mgObj));
                }
            }

            showContent();
        } catch (Exception ex) {
            Logger.error("Yodo1MoreGamesActivity", "", ex);
            if (moreGamesListener != null) {
                moreGamesListener.onMoreGamesResult(Yodo1MoreGamesListener.RESULT_ERROR);
            }
            finish();
        }

    }

    private void applyOrientation() {
        Resources res = getResources();
        // Reread on every rebuild, so resources that differ by configuration can change the grid;
        // pageSize must follow them.
        columns = res.getInteger(UIUtils.getResInt(this, "drateno_mg_cols"));
        rows = res.getInteger(UIUtils.getResInt(this, "drateno_mg_rows"));
        pageSize = columns * rows;
    }

    @Override
    public void onDestroy() {
        adapters = null;
        games = null;
        workSpace = null;
        pageIndicator = null;
        releaseBitmapLoader();
        super.onDestroy();
    }

    /**
     * Shuts the loader down and drops it, so setupPageIndicator makes a new one; once the field is
     * null a further call does nothing.
     */
    private void releaseBitmapLoader() {
        if (bitmapLoader != null) {
            bitmapLoader.shutdown();
            bitmapLoader = null;
        }
    }

    private void showContent() {
        // With no games the activity just finishes, with a toast unless in quiet mode; the
        // listener is not called on this path.
        if (games == null) {
            if (!quietMode) {
                Toast.makeText(
                        this,
                        getString(UIUtils.getResStringId(this,
                                "drateno_mg_nodata")),
                        Toast.LENGTH_SHORT).show();
            }
            finish();
            return;
        }

        setContentView(UIUtils.getResLayout(this, "drateno_moregames"));

        findViewById(UIUtils.getResId(this, "drateno_moregames_close"))
                .setOnClickListener(this);
        findViewById(UIUtils.getResId(this, "drateno_moregames_nextpage"))
                .setOnClickListener(this);
        findViewById(UIUtils.getResId(this, "drateno_moregames_prevpage"))
                .setOnClickListener(this);

        setupPageIndicator();
    }

    private void setupPageIndicator() {
        bitmapLoader = new BitmapLoader();
        bitmapLoader.setCache(new BitmapCache(18, 24));

        // Ceiling division: 10 games at 9 per page gives (10 - 1) / 9 + 1 = 2 pages, while exactly
        // 9 gives 1.
        final int nPages = (games.size() - 1) / pageSize + 1;
        pageIndicator = (PageIndicator) findViewById(UIUtils.getResId(this,
                "drateno_moregames_pageindicator"));
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setPageCount(nPages);
        pageIndicator.setNormalDrawable(UIUtils.getResDrawable(this, "drateno_indicator_normal"));
        pageIndicator.setSelectedDrawable(UIUtils.getResDrawable(this, "drateno_indicator_selected"));

        // Fewer pages get wider dot spacing: 3 pages use 30, 4 use 18, 8 or more use 6.
        if (nPages <= 3) {
            pageIndicator.setIndicatorSpacing(30);
        } else if (nPages <= 5) {
            pageIndicator.setIndicatorSpacing(18);
        } else if (nPages <= 7) {
            pageIndicator.setIndicatorSpacing(10);
        } else {
            pageIndicator.setIndicatorSpacing(6);
        }

        buildPages(nPages);
    }

    private void buildPages(final int nPages) {
        workSpace = (WorkSpace) findViewById(UIUtils.getResId(this,
                "drateno_moregames_content"));
        workSpace.setOnPageChangeListener(this);
        // Cleared first because rebuildLayout calls this again on the same WorkSpace.
        workSpace.removeAllViews();

        for (int i = 0; i < nPages; i++) {
            final int pagePosition = i;
            GridView v = new GridView(this);
            v.setNumColumns(columns);
            v.setSelector(new ColorDrawable(Color.TRANSPARENT));
            v.setVerticalSpacing(15);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Reuses an adapter already in the map; after rebuildLayout clears the map, every page
            // gets a new one built with the current pageSize and loader.
            BaseAdapter itemAdapter = adapters.get(pagePosition);
            if (itemAdapter == null) {
                itemAdapter = new ItemListAdapter(
                        this, buildPageItems(i));
                // Only page 0 is filled now; the other grids stay empty until onPageChanged shows
                // them.
                if (pagePosition == 0) {
                    v.setAdapter(itemAdapter);
                }
                adapters.put(pagePosition, itemAdapter);
            }

            workSpace.addView(v);
        }

        updateNavButtons();
    }

    private void updateNavButtons() {
        final int nPages = (games.size() - 1) / pageSize + 1;
        View prev = findViewById(UIUtils.getResId(this,
                "drateno_moregames_prevpage"));
        View next = findViewById(UIUtils.getResId(this,
                "drateno_moregames_nextpage"));
        // A single page disables both buttons; otherwise prev is off on the first page and next on
        // the last.
        if (nPages < 2) {
            prev.setEnabled(false);
            next.setEnabled(false);
        } else {
            final int selectedPosition = workSpace.getCurrentPage();
            prev.setEnabled(selectedPosition != 0);
            next.setEnabled(!(selectedPosition == nPages - 1));
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == UIUtils.getResId(this, "drateno_moregames_close")) {
            if (moreGamesListener != null) {
                // Closing the screen is reported as RESULT_OK.
                moreGamesListener.onMoreGamesResult(Yodo1MoreGamesListener.RESULT_OK);
            }
            finish();
        } else if (id == UIUtils.getResId(this, "drateno_moregames_nextpage")) {
            int idx = workSpace.getCurrentPage() + 1;

            // Bounds checks keep the buttons from scrolling past the last or first page.
            if (idx < workSpace.getChildCount()) {
                workSpace.scrollToPage(idx);
            }
            updateNavButtons();
        } else if (id == UIUtils.getResId(this, "drateno_moregames_prevpage")) {
            int idx = workSpace.getCurrentPage() - 1;
            if (idx >= 0) {
                workSpace.scrollToPage(idx);
            }
            updateNavButtons();
        }
    }

    @Override
    public void onPageChanged(WorkSpace workspace, int oldPage,
                              int newPage) {

        if (workspace == workSpace) {
            pageIndicator.setCurrentPage(newPage);

            AdapterView<BaseAdapter> adapterView = (AdapterView<BaseAdapter>) workSpace
                    .getChildAt(newPage);
            // The first visit attaches the page's prepared adapter; later visits only refresh it.
            if (adapterView.getAdapter() == null) {
                adapterView.setAdapter(adapters.get(newPage));
            } else {
                adapterView.getAdapter().notifyDataSetChanged();
            }

            updateNavButtons();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Logs the counts in effect before the rebuild reads the new ones.
        Logger.info("Yodo1MoreGamesActivity", "Col=" + columns + ",Row=" + rows);
        rebuildLayout();
    }

    private void rebuildLayout() {
        // Order matters: the old loader is shut down and the map emptied so buildPages makes new
        // adapters bound to the new loader, the counts are reread, then showContent sets a fresh
        // layout and rebuilds the pages.
        releaseBitmapLoader();
        adapters.clear();
        applyOrientation();
        showContent();
        workSpace.refresh();
    }

    private ArrayList<ListItem> buildPageItems(int pagePosition) {
        // Takes games from p * pageSize up to min((p + 1) * pageSize, size): with 10 games and 9
        // per page, page 1 ends at 10 and holds one item, index 9.
        int endPosition = (pagePosition + 1) * pageSize;
        if (endPosition > games.size())
            endPosition = games.size();
        ArrayList<ListItem> out = new ArrayList<ListItem>();
        final int count = endPosition - pageSize * pagePosition;
        for (int i = 0; i < count; i++) {
            GameInfo item = games.get(pageSize * pagePosition + i);

            GameItemView adapterItem = GameItemView.create(this, item, bitmapLoader);
            out.add(adapterItem);
        }

        return out;
    }
}
