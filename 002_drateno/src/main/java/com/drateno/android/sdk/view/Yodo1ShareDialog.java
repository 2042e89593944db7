/*
 * Builds and shows a non-cancelable share dialog as soon as it is constructed. It fills a grid
 * with one icon-and-label entry per requested share type, in list order. A tap on an entry passes
 * that entry's type to callShare. The close button dismisses the dialog and then notifies the
 * optional exit listener, and the constructor, dismiss and the close handler all use the same
 * dialog reference.
 */
package com.drateno.android.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.drateno.android.sdk.kit.RR;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.share.constants.Yodo1SNSType;

import java.util.ArrayList;
import java.util.List;

public class Yodo1ShareDialog {

	private final Context mContext;
	private final List<Yodo1SNSType> shareTypes;
	private ShareExitListener listener;
	/**
	 * Becomes null once dismiss has run, so later dismiss calls do nothing.
	 */
	AlertDialog ad;
	
	public Yodo1ShareDialog(Context context, List<Yodo1SNSType> shareTypes) {
		this.mContext = context;
		this.shareTypes = shareTypes;
		ad = new AlertDialog.Builder(mContext).create();
		// Not cancelable, so the back key and outside taps don't close it; only the close button
		// or dismiss ends it.
		ad.setCancelable(false);
		// show() comes before setContentView because the AlertDialog builds its own content when
		// first shown; setting the layout afterwards makes this layout replace it.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(RR.layout(mContext, "drateno_games_layout_share"));// 设置窗口内容
		initView(window);
	}
	
	public void setExitListener(ShareExitListener listener){
		this.listener = listener;
		
	}
	
	public interface ShareExitListener{
		void onExit();
	}
	
	public void dismiss(){
		if(ad!=null){
			ad.dismiss();	
			ad = null;
		}
	}

	private void initView(Window window) {
		ImageButton btn_close = (ImageButton) window.findViewById(RR.id(mContext, "cashier_btn_share_exit"));
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal runs before the listener, so onExit sees the dialog already closed and
				// ad already null.
				dismiss();
				if(listener!=null){
					listener.onExit();
				}
				
			}
		});
		Yodo1CashierGridView gridView=(Yodo1CashierGridView)window.findViewById(RR.id(mContext, "cashier_gv_btns_share"));
		// A color of 0 is fully transparent, so tapped cells show no selector highlight.
		gridView.setSelector(new ColorDrawable(0));
		List<Yodo1ShareGridViewAdapter.ShareTypeBean> data=new ArrayList<Yodo1ShareGridViewAdapter.ShareTypeBean>();
		for(int i=0;i<shareTypes.size();i++){
			YLog.d("yodo1share, 初始化对话框按钮" + i + ", type = " + shareTypes.get(i));
			Yodo1ShareGridViewAdapter.ShareTypeBean miBean=new Yodo1ShareGridViewAdapter.ShareTypeBean();
			miBean.shareType=shareTypes.get(i);
			// Each known type gets its own drawable and string resource; a type not matched here
			// is still added, with image and name left unassigned.
			if(shareTypes.get(i)==Yodo1SNSType.Yodo1SNSTypeSinaWeibo){
				miBean.image=RR.drawable(mContext, "drateno_sdk_share_icon_sinaweibo");
				miBean.name=RR.stringTo(mContext, "drateno_string_share_sina");
			}else if(shareTypes.get(i)==Yodo1SNSType.Yodo1SNSTypeWeixinContacts){
				miBean.image=RR.drawable(mContext, "drateno_sdk_share_icon_wechat");
				miBean.name=RR.stringTo(mContext, "drateno_string_share_wechat");
			}else if(shareTypes.get(i)==Yodo1SNSType.Yodo1SNSTypeWeixinMoments){
				miBean.image=RR.drawable(mContext, "drateno_sdk_share_icon_wechatmoments");
				miBean.name=RR.stringTo(mContext, "drateno_string_share_moments");
			}else if(shareTypes.get(i)==Yodo1SNSType.Yodo1SNSTypeTencentQQ){
				miBean.image=RR.drawable(mContext, "drateno_sdk_share_icon_qq");
				miBean.name=RR.stringTo(mContext, "drateno_string_share_qq");
			}else if(shareTypes.get(i)==Yodo1SNSType.Yodo1SNSTypeFacebook){
				miBean.image=RR.drawable(mContext, "drateno_sdk_share_icon_facebook");
				miBean.name=RR.stringTo(mContext, "drateno_string_share_facebook");
			}else if(shareTypes.get(i)==Yodo1SNSType.Yodo1SNSTypeInstagram){
				miBean.image=RR.drawable(mContext, "drateno_sdk_share_icon_instagram");
				miBean.name=RR.stringTo(mContext, "drateno_string_share_instagram");
			}else if(shareTypes.get(i)==Yodo1SNSType.Yodo1SNSTypeTwitter){
				miBean.image=RR.drawable(mContext, "drateno_sdk_share_icon_twitter");
				miBean.name=RR.stringTo(mContext, "drateno_string_share_twitter");
			}
			data.add(miBean);
		}
	    // data is built in shareTypes order, and the click handler asks the adapter for the type
	    // at the tapped position.
	    final Yodo1ShareGridViewAdapter adapter=new Yodo1ShareGridViewAdapter(mContext, data);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    		    callShare(adapter.getShareType(position));
    		}
		});
	}
	
	/**
	 * Receives each tapped type from the grid; being public and non-final, it can be overridden by
	 * a subclass.
	 */
	public void callShare(Yodo1SNSType type) {

    }
}
