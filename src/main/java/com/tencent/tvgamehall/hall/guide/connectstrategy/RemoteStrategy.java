/*
 * Shows a single connection method, the remote control, in the combo guide. After the base class
 * builds the root, the title is cleared and only the first stub is inflated, with the normal hint
 * layout, the remote icon and the colored tip. The second and third stubs are never inflated, and
 * the sizing hooks keep their empty defaults.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

public class RemoteStrategy extends ComboStrategyBase {

    private void createRemoteGuideLayout(Context context) {
        mFirstStub.setLayoutResource(R.layout.connect_hint_normal_layout);
        View root = mFirstStub.inflate();
        ImageView methodLogo = (ImageView) root.findViewById(R.id.connect_method_logo);
        methodLogo.setImageResource(R.drawable.remote_controller);
        TextView tipText = (TextView) root.findViewById(R.id.connect_operation_hint);
        // Unlike PhoneRemoteStrategy, setText replaces the content with the colored tip alone,
        // with no prefix in front.
        tipText.setText(formatTipText(context, context.getString(R.string.guide_tip_remote_connect)));
    }

    @Override
    public View createConnectGuideUI(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
        View root = super.createConnectGuideUI(fragment, inflater, container);
        mTitleView.setText("");
        createRemoteGuideLayout(fragment.getActivity());
        return root;
    }
}
