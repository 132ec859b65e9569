package com.hg.dynamitefishing.ui;

import com.hg.dynamitefishing.extra.CCMenuItemImage;

/**
 * The menu's more-games button; MenuScene builds its more-games entry as a label item instead.
 */
public class HGMoreGamesButton extends CCMenuItemImage {
}
