package com.tencent.tvgamehall.hall.ui.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tvgamehall.R;

public class PageFragmentFactory {

    /**
     * PENDING (the tab pages issue): until CategoryFragment, MyGameFragment, RecommendFragment,
     * PushMsgFragment and SettingFragment are built, every tab shows this empty page. That issue
     * puts the first commit's mapping back (tab_category → CategoryFragment, tab_personal →
     * MyGameFragment, tab_recommend → RecommendFragment, tab_message → PushMsgFragment,
     * tab_setting → SettingFragment) and deletes this class.
     */
    public static class EmptyPageFragment extends PageBaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void updateContent() {
        }
    }

    /**
     * Each call builds a new page for the given tab view id. An unknown id returns null, so
     * callers must check the result.
     */
    public static PageBaseFragment createPageFragment(int tabId){
        if (R.id.tab_category == tabId || R.id.tab_personal == tabId || R.id.tab_recommend == tabId
                || R.id.tab_message == tabId || R.id.tab_setting == tabId) {
            return new EmptyPageFragment();
        }

        return null;
    }

}
