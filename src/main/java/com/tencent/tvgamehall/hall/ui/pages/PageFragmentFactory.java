/*
 * Maps a tab view id to a new page fragment of the matching type.
 */
package com.tencent.tvgamehall.hall.ui.pages;

import com.tencent.tvgamehall.R;
import com.tencent.tvgamehall.hall.ui.pages.category.CategoryFragment;
import com.tencent.tvgamehall.hall.ui.pages.mygame.MyGameFragment;
import com.tencent.tvgamehall.hall.ui.pages.pushmsg.PushMsgFragment;
import com.tencent.tvgamehall.hall.ui.pages.recommend.RecommendFragment;
import com.tencent.tvgamehall.hall.ui.pages.setting.SettingFragment;

public class PageFragmentFactory {

    /**
     * Every call builds a new fragment and nothing is cached. Each of the five known tab ids picks
     * one page class, and any other id returns null, so callers must check the result.
     */
    public static PageBaseFragment createPageFragment(int tabId){
        if (R.id.tab_category == tabId) {
            return new CategoryFragment();
        } else if (R.id.tab_personal == tabId) {
            return new MyGameFragment();
        } else if (R.id.tab_recommend == tabId) {
            return new RecommendFragment();
        } else if (R.id.tab_message == tabId) {
            return new PushMsgFragment();
        } else if (R.id.tab_setting == tabId) {
            return new SettingFragment();
        }

        return null;
    }

}
