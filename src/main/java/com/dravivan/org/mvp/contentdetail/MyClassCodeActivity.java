/*
 * Shows a class's QR code page. On create it reads the QR text, class code and class name from the
 * launching intent, renders the text as a QR code with the app logo, and fills the header views.
 * The save and share buttons both snapshot the mLlMyCode layout into a bitmap. Save writes that
 * bitmap as a JPEG under external storage and registers it with the media store. Share keeps the
 * snapshot in mViewBitmap and opens the share board, whose listener passes the chosen platform to
 * sendShare; onActivityResult forwards results to UMShareAPI.
 */
package com.dravivan.org.mvp.contentdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.WriterException;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.newzxing.encode.CodeCreator;
import com.dravivan.commonlibs.utils.OkHttpUtils;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.org.R;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyClassCodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key for the text encoded into the QR code; the class code and class name travel under
	 * the literal keys "CLASS_CODE" and "CLASS_NAME" instead.
	 */
	public static final String STR_CONTENT = "content";
	public static final String STR_ORGNAME = "orgName";
	public static final String STR_ORG_LOGO_ID = "orgId";

	private TitleModule titleModule;
	private ImageView mImgqrcode;// 二维码
	private int QR_WIDTH = 160;//二维码
	private int QR_HEIGHT = 160;//二维码

	private TextView mTvClassCode;

	private static final String TAG = MyClassCodeActivity.class.getSimpleName();

	private ShareAction mShareAction;//友盟分享Action
	private TextView mTvClassName;
	private LinearLayout mLlMyCode;
	private ImageView mIvClassLogo;

	/**
	 * Starts the page only when content is non-empty, since it is the QR payload; with empty or
	 * null content the call silently does nothing. No class name is passed, so tv_class_name is
	 * given null text.
	 */
	public static void jump(Activity activity, String content,String classId) {
		if (!TextUtils.isEmpty(content)) {
			Intent intent = new Intent(activity.getBaseContext(), MyClassCodeActivity.class);
			intent.putExtra(STR_CONTENT, content);
			intent.putExtra("CLASS_CODE", classId);

			activity.startActivity(intent);
		}
	}
	/**
	 * Same as the two-argument form, but also passes the class name shown above the code.
	 */
	public static void jump(Activity activity, String content,String classId,String className) {
		if (!TextUtils.isEmpty(content)) {
			Intent intent = new Intent(activity.getBaseContext(), MyClassCodeActivity.class);
			intent.putExtra(STR_CONTENT, content);
			intent.putExtra("CLASS_CODE", classId);
			intent.putExtra("CLASS_NAME", className);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_qrcode);


		// The board is built once and reused on every share click; shareBoardlistener is a field
		// initializer, so it is already assigned when onCreate runs. Each pick builds a fresh
		// ShareAction in sendShare.
		mShareAction = new ShareAction(MyClassCodeActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setShareboardclickCallback(shareBoardlistener);
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.str_my_class_qrcode));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mImgqrcode = (ImageView) findViewById(R.id.imgqrcode);
		mTvClassCode = (TextView) findViewById(R.id.tv_class_code);
		TextView save_code = (TextView) findViewById(R.id.save_code);
		mTvClassName = (TextView) findViewById(R.id.tv_class_name);
		save_code.setOnClickListener(this);
		mLlMyCode = (LinearLayout) findViewById(R.id.ll_my_code);
		findViewById(R.id.tv_share).setOnClickListener(this);
		mIvClassLogo = (ImageView) findViewById(R.id.iv_class_logo);
		// Must run after the findViewById calls, because initData writes straight into those
		// views.
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		String content = intent.getStringExtra(STR_CONTENT);
		String classId = intent.getStringExtra("CLASS_CODE");
		String className = intent.getStringExtra("CLASS_NAME");
		String classLogo = intent.getStringExtra("CLASS_LOGO");
		// A logo extra is a path fragment appended to OkHttpUtils.getPhotoUrlZoom; without one an
		// empty model is passed, and error() supplies the default class head image when a load
		// fails.
		Glide.with(this).load(TextUtils.isEmpty(classLogo)?"":(OkHttpUtils.getPhotoUrlZoom+ classLogo)).error(R.drawable.banshou_icon_class_head_default).into(mIvClassLogo);
		mTvClassName.setText(className);
		mTvClassCode.setText(String.format(getString(R.string.class_code),classId));
		Bitmap bitmapQRCode = null;
		try {
			Bitmap logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.banshou_logo);

			// The code is always rendered at 400x400 pixels with the logo passed in. On
			// WriterException bitmapQRCode stays null and the image view keeps whatever the layout
			// gave it.
			bitmapQRCode = CodeCreator.createQRCode(content, 400, 400, logo);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		if (bitmapQRCode != null) {
			mImgqrcode.setImageBitmap(bitmapQRCode);
		}

	}


	/**
	 * Platform matches are checked first, so the keyword branches are reached only for board
	 * entries whose media matches none of them; those two keywords are routed to WEIXIN and
	 * WEIXIN_CIRCLE.
	 */
	ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			if (share_media == SHARE_MEDIA.WEIXIN) {
				sendShare(SHARE_MEDIA.WEIXIN);
			} else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
				sendShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			} else if (share_media == SHARE_MEDIA.SINA) {
				sendShare(SHARE_MEDIA.SINA);
			} else if (share_media == SHARE_MEDIA.QQ) {
				sendShare(SHARE_MEDIA.QQ);
			} else if (share_media == SHARE_MEDIA.QZONE) {
				sendShare(SHARE_MEDIA.QZONE);
            } else if ("xuehao_share_im".equals(snsPlatform.mKeyword)) {
                sendShare(SHARE_MEDIA.WEIXIN);
            } else if ("xuehao_share_circle".equals(snsPlatform.mKeyword)) {
			 	sendShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
		}
	};

	/**
	 * Shares the snapshot taken by the most recent tv_share click; the outcome is reported through
	 * shareListener.
	 */
	private void sendShare(SHARE_MEDIA share_media) {

		UMImage image =  new UMImage(MyClassCodeActivity.this, mViewBitmap);

		new ShareAction(MyClassCodeActivity.this).setPlatform(share_media).withMedia(image)
				.setCallback(shareListener).share();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.save_code) {

			// The snapshot covers only mLlMyCode, so the title bar and buttons outside that layout
			// are not saved.
			Bitmap bitmap = createViewBitmap(mLlMyCode);
			try {
				// The millisecond count makes a new file name on every save, so earlier images are
				// never overwritten; for example 12345 becomes 12345.jpg.
				String filename = System.currentTimeMillis() + "";
				saveMyBitmap(bitmap, filename);
				ToastUtils.showMessage("保存成功");
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.showMessage("保存失败");
			}

		}else if(v.getId()==R.id.tv_share){
			// The snapshot is stored before the board opens because sendShare reads it later, from
			// the board callback.
			mViewBitmap = createViewBitmap(mLlMyCode);
			if(YueyunConfigs.isShare()) {
				mShareAction.open();
			}else{
				ToastUtils.showMessage("暂不支持分享");
			}
		}
	}

	/**
	 * Draws the view's current appearance onto a canvas backed by a new bitmap of the same size.
	 * Bitmap.createBitmap throws IllegalArgumentException when the width or height is zero, so the
	 * view must already be laid out.
	 */
	public Bitmap createViewBitmap(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
				v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes the bitmap to code/<bitName>.jpg under external storage, then adds it to the gallery.
	 * Open and compress failures become IOException, so the caller can show its failure toast.
	 */
	public void saveMyBitmap(Bitmap bmp,String bitName) throws IOException {

		File sdDir = Environment.getExternalStorageDirectory();
		File  bmpDir=new File(sdDir,"code");
		if(!bmpDir.exists()){
			// The mkdirs result is not checked; if the directory can't be made, the stream open
			// below fails and the method throws.
			bmpDir.mkdirs();
		}
		String mBitName=bitName+".jpg";
		File file = new File(bmpDir,mBitName);
		FileOutputStream fOut = null;
		boolean compressed = false;

		try {
			fOut = new FileOutputStream(file);
			compressed = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// A failed open only logs inside the catch, so the null stream turns that failure into an
		// IOException here.
		if (fOut == null) {
			throw new IOException("cannot open " + file.getAbsolutePath());
		}

		// Flush and close errors are only logged; whether the write worked is decided by the
		// compress result.
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed compress leaves a partial file, so it is deleted before the method throws.
		if (!compressed) {
			file.delete();
			throw new IOException("cannot write " + file.getAbsolutePath());
		}

		String inserted = null;
		try {
			// insertImage returns null, rather than throwing, when the gallery copy can't be made.
			inserted = MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getAbsolutePath(), mBitName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}


		// When the gallery insert fails, a media scan broadcast is sent for the saved file so it
		// can still be indexed.
		if (inserted == null) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(new File(file.getPath())));
			sendBroadcast(intent);
		}


	}

	/**
	 * Only the result and error callbacks give feedback, each as a toast; start and cancel are
	 * silent.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			ToastUtils.showMessage("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			ToastUtils.showMessage("分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {

		}
	};

	/**
	 * Set by the tv_share click in onClick and read by sendShare; null until the first share
	 * click.
	 */
	private Bitmap mViewBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share library so share flows that return through this
		// activity can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

}
