/*
 * Shows a waiting screen: starts the frame animation set as the progress image's background and
 * cycles one, two and three dots after the "等待授权" label. A single runnable reposts itself on the
 * text view every 500 ms, and onDestroyView removes it so it stops with the view.
 */
package com.tencent.tvgamehall.hall.guide.fragments;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tvgamehall.R;

public class AuthorizeFragment extends Fragment{
	private int mCountRef;
	private TextView mTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initUI(inflater,container);
	}

	@Override
	public void onDestroyView() {
		// Without this the runnable keeps reposting itself and keeps updating a view that is no
		// longer shown.
		mTextView.removeCallbacks(mSetTextRunnable);
		super.onDestroyView();
	}
	
	private View initUI(LayoutInflater inflater, ViewGroup containerView){
		View root =inflater.inflate(R.layout.guide_authorize_fragment, containerView,false);
		ImageView iv = (ImageView) root.findViewById(R.id.progress);
		mTextView = (TextView) root.findViewById(R.id.tv);
		AnimationDrawable d = (AnimationDrawable) iv.getBackground();
		d.start();
		// The first label update comes after 200 ms; later ones come every 500 ms.
		mTextView.postDelayed(mSetTextRunnable, 200);
		return root;
	}
	
	private Runnable mSetTextRunnable = new Runnable(){
		public void run() {
			String text = "等待授权";
			
			// The counter goes 1, 2, 3 and then back to 0, giving ".  ", ".. ", "..." every 1.5 s;
			// the trailing spaces keep the label three characters longer in every state.
			mCountRef ++;
			if (mCountRef == 1){
				text += ".  ";
			}else if (mCountRef == 2){
				text += ".. ";
			}else if (mCountRef == 3){
				text += "...";
				mCountRef = 0;
			}
			mTextView.setText(text);
			mTextView.postDelayed(mSetTextRunnable, 500);
		}
	};
}
