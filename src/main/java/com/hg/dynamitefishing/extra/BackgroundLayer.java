package com.hg.dynamitefishing.extra;

import com.hg.android.cocos2d.CCLayer;

/**
 * The layer behind a fishing trip's scene; PanningLayer scrolls it.
 */
public class BackgroundLayer extends CCLayer {
}
