/*
 * Turns the platform bit mask in a ChannelShareInfo into a list of share types, then shares. An
 * empty list reports code 2 to the callback. One type is shared at once, and several open a
 * Yodo1ShareDialog whose pick runs the same steps and whose exit reports code 0 with "cancel". For
 * each chosen type, Moments sets the moments flag on info, and when a composite image is wanted
 * the poster path from Yodo1Game replaces the image path before shareTo runs.
 */
package com.drateno.sdk.share;

import android.app.Activity;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.open.Yodo1Game;
import com.drateno.android.sdk.view.Yodo1ShareDialog;
import com.drateno.sdk.share.callback.Yodo1ShareCallback;
import com.drateno.sdk.share.constants.Yodo1SNSType;
import com.drateno.sdk.share.entry.ChannelShareInfo;

import java.util.ArrayList;

public class ShareAdapterDrateno extends ShareAdapterBase {

	public String getShareCode() {
		return "Drateno";
	}

	@Override
	public void showShare(final Activity activity,
						  final ChannelShareInfo info, final Yodo1ShareCallback callback) {
		// The list order decides the dialog order and which single type is used.
		ArrayList<Yodo1SNSType> sysTypes = snsContents(info.getshareplatform());

		if (sysTypes == null || sysTypes.size() <= 0) {
			YLog.e("ShareAdapterDrateno , 不支持此类型分享， 请正确设置info内shareplatform的值。 info.getshareplatform() = "
					+ info.getshareplatform());
			// The callback may be null here and in the exit listener, so both check it before
			// reporting.
			if(callback != null){
				callback.onResult(2, "没有可以用于分享的客户端平台", null);
			}
			return;
		}
		if (sysTypes.size() == 1) {
			Yodo1SNSType type = sysTypes.get(0);
			YLog.d("ShareAdapterDrateno, 跳到指定分享 - " + sysTypes.get(0));
			// The flag is only ever set to true here, never reset, so a reused info keeps it.
			if (type == Yodo1SNSType.Yodo1SNSTypeWeixinMoments) {
				info.setIsShareMoments(true);
			}
			// 创建需要分享的图片
			if (info.isNeedCompositeImg()) {
				// The old image path is the poster's source and is then overwritten with the
				// poster path, so info no longer holds the original path.
				String imagePath=resetShareImagePath(activity,info,type);
				YLog.d("ShareAdapterDrateno, 分享图片的路径：  - " + imagePath);
				info.setImgPath(imagePath);
			}
			shareTo(activity, type, info, callback);
		} else {
			YLog.d("ShareAdapterDrateno, 打开分享对话框" + sysTypes.size()+"22222");
			// As with one platform, the poster is built on a pick only when isNeedCompositeImg is
			// true, and its path replaces the image path.
			Yodo1ShareDialog dialog = new Yodo1ShareDialog(activity,sysTypes) {
				@Override
				public void callShare(Yodo1SNSType type) {
					// The dialog is closed before the share starts, so a pick leads to shareTo.
					dismiss();
					if (type == Yodo1SNSType.Yodo1SNSTypeWeixinMoments) {
						info.setIsShareMoments(true);
					}
					// 创建需要分享的图片
					if (info.isNeedCompositeImg()) {
						String imagePath=ShareAdapterDrateno.this.resetShareImagePath(activity, info, type);
						YLog.d("ShareAdapterDrateno, 分享图片的路径：  - " + imagePath);
						info.setImgPath(imagePath);
					}
					ShareAdapterDrateno.this.shareTo(activity, type, info, callback);
				}
			};
			// Leaving the dialog reports code 0, "cancel" and Yodo1SNSTypeNone.
			dialog.setExitListener(new Yodo1ShareDialog.ShareExitListener() {
				@Override
				public void onExit() {
					if(callback != null){
						callback.onResult(0, "cancel", Yodo1SNSType.Yodo1SNSTypeNone);
					}
				}
			});
		}
	}
	
	/**
	 * Passes the image path, QR logo, icon name, share URL, QR text and chosen type to
	 * Yodo1Game.getYodo1Poster and returns the path it gives.
	 */
	private String resetShareImagePath(Activity activity, ChannelShareInfo info, Yodo1SNSType type) {
		String imagePath = null;
		imagePath = Yodo1Game.getYodo1Poster(activity, info.getImgPath(), info.getQrShareLogo(),
				info.getIconName(), info.getShareUrl(), info.getQrText(),type);
		return imagePath;
	}

	/**
	 * A platform is added only when all of its value's bits are set in the mask, checked in a
	 * fixed order: Moments, Contacts, QQ, Weibo, Facebook, Instagram, Twitter. For example, a mask
	 * holding exactly the Moments and QQ bits yields [Moments, QQ] and opens the dialog.
	 */
	private ArrayList<Yodo1SNSType> snsContents(int type){
		ArrayList<Yodo1SNSType> contents = new ArrayList<Yodo1SNSType>();
		if ((type & Yodo1SNSType.Yodo1SNSTypeWeixinMoments.getValue()) == Yodo1SNSType.Yodo1SNSTypeWeixinMoments.getValue()) {
			contents.add(Yodo1SNSType.Yodo1SNSTypeWeixinMoments);
		}
		if ((type & Yodo1SNSType.Yodo1SNSTypeWeixinContacts.getValue()) == Yodo1SNSType.Yodo1SNSTypeWeixinContacts.getValue()) {
			contents.add(Yodo1SNSType.Yodo1SNSTypeWeixinContacts);
		}
		if ((type & Yodo1SNSType.Yodo1SNSTypeTencentQQ.getValue()) == Yodo1SNSType.Yodo1SNSTypeTencentQQ.getValue()) {
			contents.add(Yodo1SNSType.Yodo1SNSTypeTencentQQ);
		}
		if ((type & Yodo1SNSType.Yodo1SNSTypeSinaWeibo.getValue()) == Yodo1SNSType.Yodo1SNSTypeSinaWeibo.getValue()) {
			contents.add(Yodo1SNSType.Yodo1SNSTypeSinaWeibo);
		}
		if ((type & Yodo1SNSType.Yodo1SNSTypeFacebook.getValue()) == Yodo1SNSType.Yodo1SNSTypeFacebook.getValue()) {
			contents.add(Yodo1SNSType.Yodo1SNSTypeFacebook);
		}
		if ((type & Yodo1SNSType.Yodo1SNSTypeInstagram.getValue()) == Yodo1SNSType.Yodo1SNSTypeInstagram.getValue()) {
			contents.add(Yodo1SNSType.Yodo1SNSTypeInstagram);
		}
		if ((type & Yodo1SNSType.Yodo1SNSTypeTwitter.getValue()) == Yodo1SNSType.Yodo1SNSTypeTwitter.getValue()) {
			contents.add(Yodo1SNSType.Yodo1SNSTypeTwitter);
		}
		// A mask holding every bit of Yodo1SNSTypeAll replaces the list with all seven types, and
		// here Contacts comes before Moments, unlike the single checks.
		if ((type & Yodo1SNSType.Yodo1SNSTypeAll.getValue()) == Yodo1SNSType.Yodo1SNSTypeAll.getValue()) {
			contents.clear();
			contents.add(Yodo1SNSType.Yodo1SNSTypeWeixinContacts);
			contents.add(Yodo1SNSType.Yodo1SNSTypeWeixinMoments);
			contents.add(Yodo1SNSType.Yodo1SNSTypeTencentQQ);
			contents.add(Yodo1SNSType.Yodo1SNSTypeSinaWeibo);
			contents.add(Yodo1SNSType.Yodo1SNSTypeFacebook);
			contents.add(Yodo1SNSType.Yodo1SNSTypeInstagram);
			contents.add(Yodo1SNSType.Yodo1SNSTypeTwitter);
		}
		return contents;
	}
}
