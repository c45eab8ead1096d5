/*
 * Fills the combo guide with two connection methods. The first stub shows a phone layout with a QR
 * code and tip, and the second shows a remote-control layout with its own tip.
 * super.createConnectGuideUI must run first: it sets the stub fields and calls
 * setFirstStubLayoutParams, which widens the first stub while it is still uninflated. Only after
 * that are both stubs inflated.
 */
package com.tencent.tvgamehall.hall.guide.connectstrategy;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.qr.QrHelper;
import com.tencent.common.util.Util;
import com.tencent.tvgamehall.R;

public class PhoneRemoteStrategy extends ComboStrategyBase {

    private TextView mVirtualHandleTextView;

    private void setPhoneHintText(Context context) {
        // The plain prefix is set first and the colored tip is appended after it. Only the tip
        // carries the mark color.
        mVirtualHandleTextView.setText("\u65b9\u5f0f\u4e00  ");
        mVirtualHandleTextView.append(formatTipText(context, context.getString(R.string.guide_tip_vhanlde_connect)));
    }

    private void createPhoneGuideLayout(Context context) {
        mFirstStub.setLayoutResource(R.layout.connect_hint_phone_layout);
        // A ViewStub can be inflated only once, because it leaves its parent when replaced.
        // Running this method twice on the same root would throw.
        View root = mFirstStub.inflate();
        mVirtualHandleTextView = (TextView)root.findViewById(R.id.connect_operation_hint);

        setPhoneHintText(context);

        ImageView qrImg = (ImageView) root.findViewById(R.id.qr_code_img);
        // The QR payload is built from -1, the CodePosition tag, the app's version code and the
        // channel id. The no-argument Handler binds to the calling thread's Looper, so this must
        // run on a looper thread such as the UI thread.
        String qrContent = QrHelper.generateQrContent(-1, QrHelper.CodePosition.FirstInstallAnimation, Util.getVersionCode(context), Util.getChannelId());
        QrHelper.loadQRImageToImageView(qrContent, new Handler(), qrImg);
    }

    private void createRemoteGuideLayout(Context context) {
        mSecondStub.setLayoutResource(R.layout.connect_hint_normal_layout);
        View root = mSecondStub.inflate();
        ImageView methodLogo = (ImageView) root.findViewById(R.id.connect_method_logo);
        methodLogo.setImageResource(R.drawable.remote_controller);
        TextView tipText = (TextView) root.findViewById(R.id.connect_operation_hint);
        tipText.setText("\u65b9\u5f0f\u4e8c  ");
        tipText.append(formatTipText(context, context.getString(R.string.guide_tip_remote_connect)));
    }

    @Override
    protected void setFirstStubLayoutParams(Resources resources) {
        int width = resources.getDimensionPixelSize(R.dimen.guide_connect_vhandle_img_width);
        ViewGroup.LayoutParams params = mFirstStub.getLayoutParams();
        // The stub's existing params object is edited in place. No setLayoutParams call is needed,
        // because inflate copies these params to the inflated view.
        params.width = width;
    }

    @Override
    public View createConnectGuideUI(Fragment fragment, LayoutInflater inflater, ViewGroup container) {
        View root = super.createConnectGuideUI(fragment, inflater, container);
        createPhoneGuideLayout(fragment.getActivity());
        createRemoteGuideLayout(fragment.getActivity());
        return root;
    }
}
