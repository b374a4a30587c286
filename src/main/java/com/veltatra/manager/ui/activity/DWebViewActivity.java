/*
 * Hosts an H5 page inside a pooled DSBridge DWebView and gives that page native features through
 * the nested JsApi object. The page route and query come from the launch extras. Page scripts call
 * JsApi to pick or take photos, stamp them with user and location text, upload them, pick files,
 * locate the device, scan codes and start services. Results go back in one of two ways: through a
 * DSBridge CompletionHandler passed with the call, or by mWebView.callHandler to a named script
 * handler. Pickers started with startActivityForResult report to onActivityResult, which
 * dispatches by request code and answers any handler JsApi stored for that call. JsApi also keeps
 * the latest one-shot location fix, which the watermark paths read and where 0 means not yet
 * known.
 */
package com.veltatra.manager.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.RxImageTool;
import com.vondear.rxtool.RxLocationTool;
import com.vondear.rxtool.RxTimeTool;
import com.vondear.rxtool.view.RxToast;
import com.veltatra.manager.App;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.SystemDictBean;
import com.veltatra.manager.Bean.UserBean;
import com.veltatra.manager.Bean.WatermarkPictureBean;
import com.veltatra.manager.Bean.event.IEvent;
import com.veltatra.manager.Bean.event.MenuMessageEvent;
import com.veltatra.manager.Bean.event.RefreshMyMessageEvent;
import com.veltatra.manager.Bean.event.RefreshNoticeEvent;
import com.veltatra.manager.Bean.event.SyncReportSafesEvent;
import com.veltatra.manager.Bean.event.ToggleLocationLogVisiableEvent;
import com.veltatra.manager.Bean.jsondata.DataEditorUploadFile;
import com.veltatra.manager.Bean.jsondata.DataSeekHelp;
import com.veltatra.manager.Bean.jsondata.DataStartLocation;
import com.veltatra.manager.Bean.jsondata.DataUploadFile;
import com.veltatra.manager.Bean.request.SeekHelpParams;
import com.veltatra.manager.base.ActivityManager;
import com.veltatra.manager.base.BaseActivity;
import com.veltatra.manager.help.ButtonPermissionHelper;
import com.veltatra.manager.help.DictHelper;
import com.veltatra.manager.help.PictureSelectorHelper;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.service.FileDownloadService;
import com.veltatra.manager.service.LocationService;
import com.veltatra.manager.service.RestEndHintService;
import com.veltatra.manager.util.AndroidBug5497Workaround;
import com.veltatra.manager.util.BitmapUtil;
import com.veltatra.manager.util.DeviceUtil;
import com.veltatra.manager.util.PickUtil;
import com.veltatra.manager.util.ProcessUtil;
import com.veltatra.manager.util.ToastUtil;
import com.veltatra.manager.util.WebViewPool;
import com.veltatra.manager.weigit.DownloadFileDialog;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Each instance shows one page; the EventBus registration made in initData is undone in onDestroy.
 */
public class DWebViewActivity extends BaseActivity {

	public static final String TAG = DWebViewActivity.class.getSimpleName();

	/**
	 * Intent extra keys, written only by the launch methods below and read only in initData.
	 */
	private static final String EXTRA_KEY_PAGE = "EXTRA_KEY_PAGE";
	private static final String EXTRA_KEY_ID = "EXTRA_KEY_ID";
	private static final String EXTRA_KEY_USER_ID = "EXTRA_KEY_USER_ID";
	private static final String EXTRA_KEY_FULL_URL = "EXTRA_KEY_FULL_URL";

	/**
	 * Route segments placed after "#/" in the page URL; the value passed as page also picks which
	 * URL shape initData builds.
	 */
	public static final String PATH_NOTICE = "notice"; // 公告列表
	public static final String PATH_NOTICE_DETAIL = "notice/detail"; // 公告详情

	public static final String PATH_MAINTENANCE_TASK_DETAIL = "maintenance_task_detail"; // 巡检/维保任务详情
	public static final String PATH_CHECK_TASK_DETAIL = "check_task_detail"; // 稽核任务详情
	public static final String PATH_EQUIPMENT_POSITION = "equipment_position"; // 巡检任务扫描-设备或位置详情

	public static final String PATH_PREVENTIVETRIAL = "preventiveTrial"; // 风险预控

	/**
	 * Request codes for pickers started with startActivityForResult; onActivityResult switches on
	 * them together with the picture selector and scanner codes, so each value must stay distinct
	 * from those.
	 */
	public static final int REQUEST_EDITOR = 910;
	public static final int REQUEST_ANY_FILE = 920;
	public static final int REQUEST_WATERMARK_PICTURE = 930;
	public static final int REQUEST_FACE_CHECK = 940;

	@BindView(com.veltatra.manager.R.id.rl_root)
	RelativeLayout mRootView;

	/**
	 * Taken from WebViewPool in setupWebView and replaced after a main-frame load error; JsApi
	 * reaches it through its weak activity reference to call script handlers.
	 */
	DWebView mWebView;
	private String mPage;
	/**
	 * Set on every onPageFinished and null until the first page finishes; back handling and
	 * checkNeedRefresh decide by it.
	 */
	private String mCurrentUrl;
	/** The page has failed once and been loaded again in a new WebView. */
	private boolean isErrorReloaded;

	/**
	 * A new JsApi is made by each setupWebView call, so a reload after an error drops any stored
	 * handlers and location values.
	 */
	private JsApi jsApi;
	private AndroidBug5497Workaround androidBug5497Workaround;

	/**
	 * Path of the last image picked for the rich-text editor; the field is reused by the next pick
	 * and deleted after upload.
	 */
	private String mSelectedEditorFilePath;
	/**
	 * Path of the last image from launchPictureSelector2; the field keeps its value from one pick
	 * to the next.
	 */
	private String mSelectedFilePath;

	/**
	 * Subscription of the one-second location poll in processImage, disposed once the watermark
	 * step has run.
	 */
	Disposable mDisposable;

	public static void launch(Context context, String page) {
		context.startActivity(new Intent(context, DWebViewActivity.class).putExtra(EXTRA_KEY_PAGE, page));
	}

	/**
	 * Adds the logged-in user's id, which initData places in the default URL as userId.
	 */
	public static void launchOfMine(Context context, String page) {
		context.startActivity(new Intent(context, DWebViewActivity.class).putExtra(EXTRA_KEY_PAGE, page).putExtra(EXTRA_KEY_USER_ID, App.getInstance().getLoginUser().getUser_id()));
	}
	public static void launch(Context context, String page, String id) {
		Intent intent = new Intent(context, DWebViewActivity.class);
		intent.putExtra(EXTRA_KEY_PAGE, page);
		intent.putExtra(EXTRA_KEY_ID, id);
		context.startActivity(intent);
	}

	/**
	 * With isUseFullUrl true, page is used as the whole route after "#/" with no query added.
	 */
	public static void launch(Context context, String page, boolean isUseFullUrl) {
		context.startActivity(new Intent(context, DWebViewActivity.class).putExtra(EXTRA_KEY_PAGE, page).putExtra(EXTRA_KEY_FULL_URL, isUseFullUrl));
	}

	@Override
	protected int getLayoutId() {
		return com.veltatra.manager.R.layout.activity_dwebview;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the keyboard-resize helper to re-lay out the content when the screen pauses.
		androidBug5497Workaround.possiblyResizeChildOfContent();
	}

	@Override
	protected void initData(Bundle state, Intent intent) {
		// Android 5497问题解决(Activity中输入框随键盘的弹起而上移)
		androidBug5497Workaround = AndroidBug5497Workaround.assistActivity(this);

		// Needed for onEvent to receive anything; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		mPage = intent.getStringExtra(EXTRA_KEY_PAGE);
		String userId = intent.getStringExtra(EXTRA_KEY_USER_ID);
		// Missing extras become "" so the URL carries "userId=" rather than the text null; id
		// below is treated the same.
		if (userId == null) userId = "";

 		String id = intent.getStringExtra(EXTRA_KEY_ID);
 		if (id == null) id = "";

		boolean isUseFullUrl = intent.getBooleanExtra(EXTRA_KEY_FULL_URL, false);

		// The three task pages all open the shared scan route and pass their own name as the type.
		boolean isTaskScanPage = Objects.equals(mPage, PATH_CHECK_TASK_DETAIL) || Objects.equals(mPage, PATH_MAINTENANCE_TASK_DETAIL) || Objects.equals(mPage, PATH_EQUIPMENT_POSITION);

		// The first matching branch wins, so isUseFullUrl overrides every page name. Examples:
		// page "check_task_detail" with id "7" gives "#/scan?type=check_task_detail&taskId=7";
		// page "notice" with id "42" gives "#/notice?noticeId=42&isHomeLaunch=1"; any other page
		// gets "?userId=" plus the user id.
		String url;
		if (isUseFullUrl) {
			url = "https://h5.example:28082/#/" + mPage;
		} else if (isTaskScanPage) {
			url = "https://h5.example:28082/#/scan?type=" + mPage + "&taskId=" + id;
		} else if (Objects.equals(mPage, PATH_PREVENTIVETRIAL)) {
			url = "https://h5.example:28082/#/" + mPage + "/scan?positionId=" + id;
		} else if (Objects.equals(mPage, PATH_NOTICE) || Objects.equals(mPage, PATH_NOTICE_DETAIL)) {
			url = "https://h5.example:28082/#/" + mPage + "?noticeId=" + id+"&isHomeLaunch=1";
		} else {
			url = "https://h5.example:28082/#/" + mPage + "?userId=" + userId;
		}

		setupWebView(url);
	}

	/**
	 * Fetches a WebView from the pool and attaches a fresh JsApi in the default namespace (null).
	 * It then installs a client that records finished URLs and recovers once from a main-frame
	 * error, starts loading, and makes the view the only child of mRootView. onReceivedError calls
	 * it again with the same URL.
	 */
	private void setupWebView(String url) {
		mWebView = WebViewPool.getInstance().getWebView(this);
		jsApi = new JsApi(this);
		mWebView.addJavascriptObject(jsApi, null);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Later back navigation and refresh decisions use this URL, including the query
				// string.
				mCurrentUrl = url;
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only the page itself is loaded again, and only once, so an unreachable server
				// does not recreate the WebView forever.
				if (!request.isForMainFrame() || isErrorReloaded) return;
				// Set before the new client is created so that client sees true; the flag lives on
				// the activity and is never reset, so only one rebuild happens per screen.
				isErrorReloaded = true;
				if (mWebView != null) {
					// The failed view goes to WebViewPool.removeWebView together with its parent,
					// and the field is cleared before the pool is initialized again and a new view
					// is taken.
					WebViewPool.getInstance().removeWebView((ViewGroup) mWebView.getParent(), mWebView);
					mWebView = null;
				}
				WebViewPool.init(DWebViewActivity.this);

				setupWebView(url);
			}
		});
		mWebView.loadUrl(url);

		// Removing the old child keeps a single WebView in the root after a rebuild.
		if (mRootView.getChildCount() > 0) {
			mRootView.removeAllViews();
		}
		mRootView.addView(mWebView);
	}

	@Subscribe
	public void onEvent(IEvent event) {
		// Only MenuMessageEvent with menu code "jk_work_log" reaches the page, as the count in
		// string form sent to the getWorkLogNum handler; every other event is ignored.
		if (event instanceof MenuMessageEvent) {
			MenuMessageEvent messageEvent = (MenuMessageEvent) event;
			String menuCode = messageEvent.getMenuCode();

			if ("jk_work_log".equals(menuCode)) {
				mWebView.callHandler("getWorkLogNum", new Object[]{String.valueOf(messageEvent.getNumber())});
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// With no finished page yet there is nothing to compare, so the default back action closes
		// the screen.
		String url = mCurrentUrl;
		if (RxDataTool.isEmpty(url)) {
			super.onBackPressed();
			return;
		}

		// Only the part before the first "?" is compared below. Example:
		// "#/notice/detail?noticeId=5" becomes "#/notice/detail".
		if (mCurrentUrl.contains("?")) {
			int index = mCurrentUrl.indexOf("?");
			if (index != -1) {
				url = mCurrentUrl.substring(0, index);
			}
		}

		// Web history is used only while the current route ends with neither the launch page nor
		// "scan". Example with page "notice": "#/notice/detail" goes back in the page, while
		// "#/notice" refreshes and closes the screen.
		if (mWebView.canGoBack() && !url.toLowerCase().endsWith(mPage.toLowerCase()) && !url.toLowerCase().endsWith("scan")) {
			mWebView.goBack();
		} else {
			checkNeedRefresh();
			super.onBackPressed();
		}
	}

	/**
	 * Posts an EventBus refresh so native lists can reload after the page changed data. The to-do
	 * and to-read routes are tested first, then the notice routes; other URLs post nothing.
	 */
	public void checkNeedRefresh() {
		if (RxDataTool.isEmpty(mCurrentUrl)) return;

		if (mCurrentUrl.contains("todoTasks") || mCurrentUrl.contains("tobeRead")) { // 待办/待阅界面
			EventBus.getDefault().post(new RefreshMyMessageEvent());
		} else if (mCurrentUrl.contains("notice") || mCurrentUrl.contains("notice/detail")) { // 公告列表/公告详情界面
			EventBus.getDefault().post(new RefreshNoticeEvent());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers are ignored, so a stored JsApi handler stays unanswered
		// until a later call replaces it.
		if (resultCode == RESULT_OK) {
			List<LocalMedia> selectList = null;
			switch (requestCode) {
				// Results of launchPictureSelector2. Only the first item is processed, and any
				// exception while stamping is shown as a toast.
				case PictureConfig.CHOOSE_REQUEST: // 相册选择结果
				case PictureConfig.REQUEST_CAMERA: // 拍照结果
					selectList = PictureSelector.obtainSelectorList(data);
					if (RxDataTool.isEmpty(selectList)) return;

					try {
						processImage(selectList.get(0));
					} catch (Exception e) {
						ToastUtil.show(e.getMessage());
					}
					break;

				case REQUEST_EDITOR:
					// Result of launchEditorPictureSelector; only the first selected item is
					// uploaded.
					selectList = PictureSelector.obtainSelectorList(data);
					if (RxDataTool.isEmpty(selectList)) return;

					uploadEditorFile(selectList.get(0));
					// 继续处理返回的文件 uri
				case REQUEST_ANY_FILE:
					// Uri from the system file picker started by taskSelectFilesEvent or its sync
					// form; a missing intent passes null, which uploadAnyFile ignores.
					uploadAnyFile(data == null ? null : data.getData()); // 单文件上传
					break;

				case REQUEST_WATERMARK_PICTURE:
					// The picker returns its picks as a JSON list; a TypeToken keeps the element
					// type for Gson.
					String pictureListJson = data.getStringExtra(WatermarkPictureSelectActivity.PICTURE_LIST);
					List<WatermarkPictureBean> pictureList = new Gson().fromJson(pictureListJson, new TypeToken<List<WatermarkPictureBean>>() {
					}.getType());
					onWaterMarkPictureSelectedResult(pictureList);
					break;

				case REQUEST_FACE_CHECK: // 人脸识别
					// The face-check screen returns its result string, which is handed to the
					// page's stored handler.
					String checkResult = data.getStringExtra(FaceCheckActivity.FACE_RESULT);
					onFaceCheckResult(checkResult);
					break;

				case ScanQRCodeActivity.REQUEST_CODE_SCAN: // 二维码扫描
					// The scanned text must be JSON with taskDefinition equal to
					// "equipment_position" and a non-empty positionId; any other content, or a
					// parse failure, shows the same toast. Example:
					// {"taskDefinition":"equipment_position","positionId":"p1"} sends "p1" to
					// getScanResult.
					String scanResult  = data.getStringExtra("SCAN_RESULT");
					if (TextUtils.isEmpty(scanResult)) {
						ToastUtil.show("设备二维码不存在");
						break;
					}
					try {
						JSONObject scanResultObject = new JSONObject(scanResult);
						String taskDefinition = scanResultObject.optString("taskDefinition");
						if (TextUtils.isEmpty(taskDefinition)) {
							ToastUtil.show("设备二维码不存在");
							break;
						}
						if (!Objects.equals(PATH_EQUIPMENT_POSITION, taskDefinition)) {
							ToastUtil.show("设备二维码不存在");
							break;
						}
						String positionId = scanResultObject.optString("positionId");
						if (TextUtils.isEmpty(positionId)) {
							ToastUtil.show("设备二维码不存在");
							break;
						}
						ToastUtil.show(positionId);
						mWebView.callHandler("getScanResult", new Object[]{positionId});
					} catch (JSONException e) {
						ToastUtil.show("设备二维码不存在");
						e.printStackTrace();
					}
					break;
			}
		}
	}

	private void uploadEditorFile(LocalMedia media) {
		if (media.isCompressed()) {
			mSelectedEditorFilePath = media.getCompressPath();
		}

		if (RxDataTool.isEmpty(mSelectedEditorFilePath)) {
			mSelectedEditorFilePath = media.getPath();
		}

		if (RxDataTool.isEmpty(mSelectedEditorFilePath)) return;

		if (!RxImageTool.isImage(mSelectedEditorFilePath)) {
			return;
		}

		showLoadingView("图片处理中...");

		File file = new File(mSelectedEditorFilePath);
		// 创建RequestBody，用于封装构建RequestBody
		MultipartBody.Builder builder = new MultipartBody.Builder();
		RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
		builder.addFormDataPart("file", file.getName(), body);
		builder.setType(MultipartBody.FORM);
		MultipartBody multipartBody = builder.build();
		RetrofitClient.getInstance().upload(DataEditorUploadFile.class, HttpConfig.RequestUrl.uploadEditorImages(), multipartBody)
				.subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataEditorUploadFile>() {
					@Override
					public void onSucessed(DataEditorUploadFile data) {
						hideLoadingView();
						if (data == null || !data.isSuccess() || data.getData() == null || RxDataTool.isEmpty(data.getData().getLink())) {
							return;
						}

						mWebView.callHandler("getEditorSelectedFiles", new Object[]{data.getData().getLink()});
						// 删除文件
						RxFileTool.deleteFile(mSelectedEditorFilePath);
					}

					@Override
					public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
						hideLoadingView();
						// 删除文件
						RxFileTool.deleteFile(mSelectedEditorFilePath);
						RxToast.showToast(throwable.getMessage());
					}
				}));
	}

	private void uploadAnyFile(Uri uri) {
		// The loading view is shown only once a uri exists, and each branch below hides it.
		if (uri == null) return;
		showLoadingView("文件上传中...");

		File file = null;
		try {
			// PickUtil.getPath turns the content uri into a local path; if it throws, file stays
			// null and the upload is abandoned with a toast.
			file = new File(PickUtil.getPath(DWebViewActivity.this, uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (file == null) {
			hideLoadingView();
			RxToast.showToast("上传失败");
			return;
		}

		// 创建RequestBody，用于封装构建RequestBody
		MultipartBody.Builder builder = new MultipartBody.Builder();
		RequestBody body = RequestBody.create(MediaType.parse("*/*"), file);
		// Part name "files" with any content type, unlike the editor upload's single "file" part.
		builder.addFormDataPart("files", file.getName(), body);
		builder.setType(MultipartBody.FORM);
		MultipartBody multipartBody = builder.build();
		// Effectively final copy so both callbacks can delete the cached file.
		File finalFile = file;
		RetrofitClient.getInstance().upload(DataUploadFile.class, HttpConfig.RequestUrl.uploadAnyFiles(), multipartBody)
				.subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUploadFile>() {
					@Override
					public void onSucessed(DataUploadFile data) {
						// An unusable response is routed through onFailed so the handler clean-up,
						// toast and cache deletion happen in one place.
						if (data == null || !data.isSuccess() || data.getData() == null) {
							onFailed(new ResultExceptionUtil.ResponseThrowable(data == null ? "上传失败" : data.getMsg(), null));
							return;
						}
						String json = new Gson().toJson(data.getData());
						// A handler stored by taskSelectFilesEventSync is answered once and
						// cleared; without one the result is pushed to the getTaskSelectedFiles
						// script handler.
						if (jsApi.taskSelectFilesEventSyncHandler != null) {
							jsApi.taskSelectFilesEventSyncHandler.complete(json);
							jsApi.taskSelectFilesEventSyncHandler = null;
						} else {
							mWebView.callHandler("getTaskSelectedFiles", new Object[]{json});
						}
						hideLoadingView();
						// 删除临时文件，不然会越来越大
						PickUtil.deleteFileFromCache(DWebViewActivity.this, finalFile);
					}

					@Override
					public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
						// The pending handler is dropped without a reply, so a later pick cannot
						// answer an older call.
						if (jsApi.taskSelectFilesEventSyncHandler != null) {
							jsApi.taskSelectFilesEventSyncHandler = null;
						}
						hideLoadingView();
						RxToast.showToast(throwable.getMessage());
						// 删除临时文件，不然会越来越大
						PickUtil.deleteFileFromCache(DWebViewActivity.this, finalFile);
					}
				}));
	}


	/**
	 * 图片处理
	 */
	private void processImage(LocalMedia media) {
		// The compressed path wins, then the stored or original path; no path or a non-image ends
		// the method before the loading view appears.
		if (media.isCompressed()) {
			mSelectedFilePath = media.getCompressPath();
		}

		if (RxDataTool.isEmpty(mSelectedFilePath)) {
			mSelectedFilePath = media.getPath();
		}

		if (RxDataTool.isEmpty(mSelectedFilePath)) return;

		if (!RxImageTool.isImage(mSelectedFilePath)) {
			return;
		}

		showLoadingView("图片处理中...");

		Bitmap originalBitmap = RxImageTool.getBitmap(mSelectedFilePath);

		Log.e(TAG, mSelectedFilePath);
		if (originalBitmap == null) {
			hideLoadingView();
			ToastUtil.show("获取图片失败");
			return;
		}
		Log.e(TAG, "originalBitmap:" + originalBitmap.getByteCount());
		Log.e(TAG, "originalBitmapSize:" + RxDataTool.byte2FitSize(originalBitmap.getByteCount()));

		// 添加水印
		if (jsApi.getCurrentLatitude() != 0 && jsApi.getCurrentLongitude() != 0) {
			addWatermarkToBitmap(originalBitmap, jsApi.getCurrentLatitude(), jsApi.getCurrentLongitude());
		} else {
			// 每秒检查一次定位结果
			mDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
					.map(new Function<Long, Long>() {
						@Override
						public Long apply(Long aLong) {
							return aLong + 1;   // 将计数器的数据+1
						}
					})
					.subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long aLong) {
							if ((jsApi.getCurrentLatitude() != 0 && jsApi.getCurrentLongitude() != 0)
									|| aLong == 3) { // 定位成功或计数到3时添加水印
								addWatermarkToBitmap(originalBitmap, jsApi.getCurrentLatitude(), jsApi.getCurrentLongitude());
								// Disposing stops the ticks so the image is processed only once.
								if (mDisposable != null) mDisposable.dispose(); // 关闭定时操作
							}
						}
					});

		}
	}

	/**
	 * Adds the text watermark only when both coordinates are non-zero, so a missing fix gives an
	 * unstamped image. It then saves a PNG, compresses it with Luban and sends it to the page as
	 * Base64 with a generated file name.
	 */
	private void addWatermarkToBitmap(Bitmap originalBitmap, double currentLatitude, double currentLongitude) {
		Bitmap waterBitmap = originalBitmap;
		UserBean user = App.getInstance().getLoginUser();
		String name = user.getReal_name();
		String account = user.getAccount();

		if (currentLatitude != 0 && currentLongitude != 0) {
			// 添加水印: 姓名[账号] / 时间 / 纬度,经度
			final String curTimeString = RxTimeTool.getCurTimeString();
			List<String> textList = new ArrayList<>(3);
			textList.add(String.format("%s[%s]", name, account));
			textList.add(curTimeString);
			// %f prints six decimals, so 31.2 and 121.5 become "31.200000,121.500000".
			textList.add(String.format("%f,%f", currentLatitude, currentLongitude));

			waterBitmap = BitmapUtil.addTextWaterMark(waterBitmap, textList);
			if (waterBitmap == null) {
				hideLoadingView();
				ToastUtil.show("图片添加水印失败");
				return;
			}
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String curTime = RxTimeTool.getCurTimeString(format);
		// Gives name(account)-time-lat-lng.png with dots replaced; example latitude 31.2 and
		// longitude 121.5 become "31_2" and "121_5", and a missing fix gives "0_0".
		String fileName = String.format("%s(%s)-%s-%s-%s%s", name, account, curTime, String.valueOf(currentLatitude).replace(".", "_"), String.valueOf(currentLongitude).replace(".", "_"), ".png");
		Log.e(TAG, "waterBitmap:" + waterBitmap.getByteCount());
		// Every call overwrites the same tmp.png in the app temp directory before compression.
		final String tmpImgPath = AppConstant.SDCard.getTmpDir() + "tmp.png";
		boolean success = RxImageTool.save(waterBitmap, tmpImgPath, Bitmap.CompressFormat.PNG);
		if (success) {
			Luban.with(DWebViewActivity.this)
					.load(new File(tmpImgPath))
					.ignoreBy(50)
					.setCompressListener(new OnCompressListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(int index, File file) {
							Bitmap fileBitmap = RxImageTool.getBitmap(file);
							// The compressed file is decoded and re-encoded as PNG before Base64,
							// and the JSON {base64, filename} goes to getSelectedFiles2.
							String base64 = Base64.encodeToString(RxImageTool.bitmap2Bytes(fileBitmap, Bitmap.CompressFormat.PNG), Base64.DEFAULT);

							hideLoadingView();
							if (RxDataTool.isEmpty(base64)) {
								ToastUtil.show("图片处理失败");
								return;
							}

							Map<String, String> map = new HashMap<>();
							map.put("base64", base64);
							map.put("filename", fileName);
							String json = new Gson().toJson(map);

							mWebView.callHandler("getSelectedFiles2", new Object[]{json});
						}

						@Override
						public void onError(int index, Throwable e) {
							hideLoadingView();
							ToastUtil.show("图片处理失败");
						}
					}).launch();
		}
	}

	/**
	 * 水印图片勾选回调
	 *
	 * @param pictureList
	 */
	private void onWaterMarkPictureSelectedResult(List<WatermarkPictureBean> pictureList) {
		// Compresses every chosen watermark picture with Luban and uploads each as its own
		// request. An empty or null list does nothing.
		if (RxDataTool.isEmpty(pictureList)) return;

		showLoadingView("图片处理中...");

		List<String> pathList = new ArrayList<>(pictureList.size());
		for (WatermarkPictureBean bean : pictureList) {
			pathList.add(bean.getPath());
		}

		// the loading view stays until every picture's upload has ended
		int[] pending = {pathList.size()};
		Luban.with(this).load(pathList).ignoreBy(50).setCompressListener(new OnCompressListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int index, File file) {
				// Luban's index points back into pathList, so the upload uses the original name,
				// for example "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path ending in "/" falls back
				// to the compressed file's name.
				String path = pathList.get(index);
				int slashIndex = path.lastIndexOf("/");
				String fileName = "";
				if (slashIndex >= 0) {
					fileName = path.substring(slashIndex + 1);
				}

				if (RxDataTool.isEmpty(fileName)) {
					fileName = file.getName();
				}

				// 创建RequestBody，用于封装构建RequestBody
				MultipartBody.Builder builder = new MultipartBody.Builder();
				RequestBody body = RequestBody.create(MediaType.parse("*/*"), file);
				builder.addFormDataPart("files", fileName, body);
				builder.setType(MultipartBody.FORM);
				MultipartBody multipartBody = builder.build();
				RetrofitClient.getInstance().upload(DataUploadFile.class, HttpConfig.RequestUrl.uploadImages(), multipartBody)
						.subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUploadFile>() {
							@Override
							public void onSucessed(DataUploadFile data) {
								if (--pending[0] == 0) {
									hideLoadingView();
								}
								if (data == null || !data.isSuccess() || data.getData() == null) {
									RxToast.showToast(data == null ? "上传失败" : data.getMsg());
									return;
								}

								String json = new Gson().toJson(data.getData());
								// The first successful upload answers the handler stored by the
								// sync picker call and clears it; later pictures and calls without
								// a handler go to the onWaterMarkPictureSelectedResult script
								// handler.
								if (jsApi.waterMarkPictureSelectorSyncHandler != null) {
									jsApi.waterMarkPictureSelectorSyncHandler.complete(json);
									jsApi.waterMarkPictureSelectorSyncHandler = null;
								} else {
									mWebView.callHandler("onWaterMarkPictureSelectedResult", new Object[]{json});
								}
								// A differing path means Luban wrote a new copy; only that copy is
								// deleted, never the user's picture.
								if (!file.getPath().equals(path)) file.delete();
							}

							@Override
							public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
								if (--pending[0] == 0) {
									hideLoadingView();
								}
								RxToast.showToast(throwable.getMessage());
								if (!file.getPath().equals(path)) file.delete();
							}
						}));
			}

			@Override
			public void onError(int index, Throwable e) {
				if (--pending[0] == 0) {
					hideLoadingView();
				}
				ToastUtil.show("图片处理失败");
			}
		}).launch();
	}

	/**
	 * 人脸识别结果
	 */
	public void onFaceCheckResult(String checkResult) {
		// Answers the page's pending face-recognition call once; with no stored handler the result
		// is dropped.
		if (jsApi.faceCheckSyncHandler != null) {
			jsApi.faceCheckSyncHandler.complete(checkResult);
			jsApi.faceCheckSyncHandler = null;
		}
	}

	/**
	 * Registered on the WebView in the default namespace, so scripts call these methods by name.
	 * Methods taking a CompletionHandler reply asynchronously through it; the others run and
	 * return at once. The activity is held weakly, so a call arriving after the screen is gone
	 * does not keep it alive. The coordinate fields are shared by the photo paths and reset to 0
	 * before each new fix.
	 */
	public static class JsApi {
		final WeakReference<DWebViewActivity> mActivity;
		private double mCurrentLongitude; // 当前经度
		private double mCurrentLatitude; // 当前纬度

		private JsApi(DWebViewActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@JavascriptInterface
		public void callPhone(Object arg) {
			// Calls after the activity is gone or destroyed are ignored; only some methods make
			// this check.
			if (mActivity.get() == null || mActivity.get().isDestroyed()) return;

			DeviceUtil.callPhone(mActivity.get(), (String) arg);
		}

		@JavascriptInterface
		public void expiredToken(Object arg) {
			if (mActivity.get() == null || mActivity.get().isDestroyed()) return;
			App.getInstance().onCheckTokenFail();
		}

		@JavascriptInterface
		public void closeTopPage(Object arg) {
			if (mActivity.get() == null || mActivity.get().isDestroyed()) return;
			mActivity.get().checkNeedRefresh();
			// Finishes the topmost activity known to ActivityManager, which need not be this
			// screen.
			Activity activity = ActivityManager.getInstance().getLastActivity();
			activity.finish();
		}

		@JavascriptInterface
		public void returnHomePage(Object arg) {
			if (mActivity.get() == null || mActivity.get().isDestroyed()) return;
			mActivity.get().checkNeedRefresh();
			HomeActivity.launch(mActivity.get());
		}

		@JavascriptInterface
		public void doSeekHelp(Object arg) {
			// Takes one fresh high-accuracy fix without cache, posts its coordinates to the
			// seek-help endpoint and dials the phone number it returns. The client stops and
			// destroys itself inside the listener after the first result.
			AMapLocationClient mLocationClient = new AMapLocationClient(App.getInstance());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true); // 设置单次定位
			option.setOnceLocationLatest(true); // 设置获取经纬度，并等待wifi列表返回（单次定位请求前后三次主动调用GPS的周期内返回GPS结果的情况）
			option.setNeedAddress(false);
			option.setLocationCacheEnable(false); // 禁止缓存
			mLocationClient.setLocationOption(option);

			mLocationClient.setLocationListener(aMapLocation -> {
				double longitude = aMapLocation.getLongitude();
				double latitude = aMapLocation.getLatitude();
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();

				String json = new Gson().toJson(SeekHelpParams.getSeekHelpParams(longitude, latitude));
				RequestBody requestBody = RequestBody.create(HttpConfig.JsonMediaType, json);
				RetrofitClient.getInstance().postAsync(DataSeekHelp.class, HttpConfig.RequestUrl.getSeekHelp(), requestBody)
						.subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataSeekHelp>() {
							@Override
							public void onSucessed(DataSeekHelp data) {
								if (data == null) return;

								if (!data.isSuccess()) {
									RxToast.showToast(data.getMsg());
									return;
								}

								String phoneNum = data.getData();
								if (RxDataTool.isEmpty(phoneNum)) {
									ToastUtil.show("获取站长电话失败");
									return;
								}

								DeviceUtil.callPhone(mActivity.get(), phoneNum);
							}

							@Override
							public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
								RxToast.showToast(throwable.getMessage());
							}
						}));
			});
			mLocationClient.startLocation();
		}

		@JavascriptInterface
		public void toggleLocationLogVisiable(Object arg) {
			// Boolean.parseBoolean accepts only "true" in any letter case; any other value,
			// including the text "null", turns the log off.
			boolean visiable = Boolean.parseBoolean(String.valueOf(arg));
			App.getInstance().setLocationLogVisiable(visiable);
			EventBus.getDefault().post(new ToggleLocationLogVisiableEvent());
		}

		@JavascriptInterface
		public String getLocationLogVisiable(Object arg) {
			// Answers "true" or "false" as text, matching what toggleLocationLogVisiable accepts.
			return String.valueOf(App.getInstance().getLocationLogVisiable());
		}

		@JavascriptInterface
		public String getToken(Object arg) {
			return App.getInstance().getToken();
		}

		@JavascriptInterface
		public String getUser(Object arg) {
			return new Gson().toJson(App.getInstance().getLoginUser());
		}

		@JavascriptInterface
		public void launchPictureSelector2(Object arg) {
			String str = arg.toString();
			// A non-numeric arg does nothing; 1 opens the single-pick gallery and any other number
			// the camera.
			if (!RxDataTool.isNumber(str)) return;
			int flag = Integer.parseInt(str);
			// Reset to 0 so processImage waits for this fix rather than using one from an earlier
			// pick.
			mCurrentLongitude = 0;
			mCurrentLatitude = 0;
			// 当前位置
			AMapLocationClient mLocationClient = new AMapLocationClient(App.getInstance());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true); // 设置单次定位
			option.setOnceLocationLatest(true); // 设置获取经纬度，并等待wifi列表返回（单次定位请求前后三次主动调用GPS的周期内返回GPS结果的情况）
			option.setNeedAddress(false);
			option.setLocationCacheEnable(false); // 禁止缓存
			mLocationClient.setLocationOption(option);

			mLocationClient.setLocationListener(aMapLocation -> {
				mCurrentLongitude = aMapLocation.getLongitude();
				mCurrentLatitude = aMapLocation.getLatitude();
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
			});
			mLocationClient.startLocation();

			// Results come back through onActivityResult with the picture selector's gallery or
			// camera code and go to processImage.
			if (1 == flag)
				// 打开相册（单选）
				PictureSelectorHelper.getOpenGalleryModel(mActivity.get())
						.setSelectionMode(SelectModeConfig.SINGLE)
						.forResult(PictureConfig.CHOOSE_REQUEST);
			else
				// 打开相机
				PictureSelectorHelper.getOpenCameraModel(mActivity.get())
						.forResultActivity(PictureConfig.REQUEST_CAMERA);
		}

		@JavascriptInterface
		public void launchTakePicture(Object arg, CompletionHandler<String> handler) {
			// The arg text becomes the flag that names the upload handler in
			// processSelectedPicture.
			openPictureSelector(String.valueOf(arg), true, handler);
		}

		@JavascriptInterface
		public void launchSelectPicture(Object arg, CompletionHandler<String> handler) {
			openPictureSelector(String.valueOf(arg), false, handler);
		}

		@JavascriptInterface
		public void launchWaterMarkPictureSelector(Object arg) {
			String flag = arg.toString();
			if (RxDataTool.isEmpty(flag)) return;
			// Clearing any earlier handler sends this pick's uploads to the
			// onWaterMarkPictureSelectedResult script handler.
			waterMarkPictureSelectorSyncHandler = null;

			WatermarkPictureSelectActivity.launch(mActivity.get(), REQUEST_WATERMARK_PICTURE, flag);
		}

		@JavascriptInterface
		public void launchWaterMarkPictureSelectorSync(Object arg, CompletionHandler<String> handler) {
			String flag = arg.toString();
			if (RxDataTool.isEmpty(flag)) return;
			// Only the first upload of this pick answers the handler; see
			// onWaterMarkPictureSelectedResult.
			this.waterMarkPictureSelectorSyncHandler = handler;
			WatermarkPictureSelectActivity.launch(mActivity.get(), REQUEST_WATERMARK_PICTURE, flag);
		}

		/**
		 * Resets and refreshes the shared location, then opens the camera or single-pick gallery
		 * with a callback listener rather than onActivityResult. A cancelled pick never answers
		 * the handler.
		 */
		private void openPictureSelector(final String flag, boolean isTakePicture, final CompletionHandler<String> handler) {
			mCurrentLongitude = 0;
			mCurrentLatitude = 0;
			// 当前位置
			AMapLocationClient mLocationClient = new AMapLocationClient(App.getInstance());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true); // 设置单次定位
			option.setOnceLocationLatest(true); // 设置获取经纬度，并等待wifi列表返回（单次定位请求前后三次主动调用GPS的周期内返回GPS结果的情况）
			option.setNeedAddress(false);
			option.setLocationCacheEnable(false); // 禁止缓存
			mLocationClient.setLocationOption(option);

			mLocationClient.setLocationListener(aMapLocation -> {
				mCurrentLongitude = aMapLocation.getLongitude();
				mCurrentLatitude = aMapLocation.getLatitude();
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
			});
			mLocationClient.startLocation();

			if (isTakePicture) {
				// 打开相机
				PictureSelectorHelper.getOpenCameraModel(mActivity.get())
						.forResult(new OnResultCallbackListener<LocalMedia>() {
							@Override
							public void onResult(ArrayList<LocalMedia> result) {
								processSelectedPicture(flag, result, handler);
							}

							@Override
							public void onCancel() {
							}
						});
			} else {
				// 打开相册（单选）
				PictureSelectorHelper.getOpenGalleryModel(mActivity.get())
						.setSelectionMode(SelectModeConfig.SINGLE)
						.forResult(new OnResultCallbackListener<LocalMedia>() {
							@Override
							public void onResult(ArrayList<LocalMedia> result) {
								processSelectedPicture(flag, result, handler);
							}

							@Override
							public void onCancel() {
							}
						});
			}
		}

		/**
		 * Needs a compressed path; without one the handler is never answered. The watermark is
		 * always drawn, so a missing fix prints "0.000000,0.000000".
		 */
		public void processSelectedPicture(String flag, ArrayList<LocalMedia> result, CompletionHandler<String> handler) {
			LocalMedia media = result.get(0);
			String imagePath = null;
			if (media.isCompressed()) {
				imagePath = media.getCompressPath();
			}

			if (TextUtils.isEmpty(imagePath)) {
				return;
			}

			Bitmap bitmap = RxImageTool.getBitmap(imagePath);
			if (bitmap == null) return;

			UserBean user = App.getInstance().getLoginUser();
			String name = user.getReal_name();
			String account = user.getAccount();

			final String curTimeString = RxTimeTool.getCurTimeString();
			List<String> textList = new ArrayList<>(3);

			textList.add(String.format("%s[%s]", name, account));
			textList.add(curTimeString);
			textList.add(String.format("%f,%f", mCurrentLatitude, mCurrentLongitude));

			Bitmap markedBitmap = BitmapUtil.addTextWaterMark(bitmap, textList);
			if (markedBitmap == null) return;
			String base64 = Base64.encodeToString(RxImageTool.bitmap2Bytes(markedBitmap, Bitmap.CompressFormat.PNG), Base64.DEFAULT);
			// 传递给前端进行本地缓存
			long time = System.currentTimeMillis();
			Map<String, String> map = new HashMap<>();
			map.put("base64", base64);
			map.put("time", String.valueOf(time));
			// The page gets the Base64 preview before the upload; the same time value goes into
			// the later upload message so the page can match the two.
			handler.complete(new Gson().toJson(map));

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String curTime = RxTimeTool.getCurTimeString(format);
			String fileName = String.format("%s(%s)-%s-%s-%s%s", name, account, curTime, String.valueOf(mCurrentLatitude).replace(".", "_"), String.valueOf(mCurrentLongitude).replace(".", "_"), ".png");
			final String tmpImgPath = AppConstant.SDCard.getTmpDir() + "tmp.png";
			boolean success = RxImageTool.save(markedBitmap, tmpImgPath, Bitmap.CompressFormat.PNG);
			if (success) {
				Luban.with(mActivity.get())
						.load(new File(tmpImgPath))
						.ignoreBy(100)
						.setCompressListener(new OnCompressListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(int index, File file) {
								// 创建RequestBody，用于封装构建RequestBody
								MultipartBody.Builder builder = new MultipartBody.Builder();
								RequestBody body = RequestBody.create(MediaType.parse("*/*"), file);
								builder.addFormDataPart("files", fileName, body);
								builder.setType(MultipartBody.FORM);
								MultipartBody multipartBody = builder.build();
								RetrofitClient.getInstance().upload(DataUploadFile.class, HttpConfig.RequestUrl.uploadImages(), multipartBody)
										.subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUploadFile>() {
											@Override
											public void onSucessed(DataUploadFile data) {
												if (data == null || !data.isSuccess() || data.getData() == null) {
													RxToast.showToast(data == null ? "上传失败" : data.getMsg());
													return;
												}

												Map<String, Object> resultMap = new HashMap<>();
												resultMap.put("response", data.getData());
												resultMap.put("time", String.valueOf(time));

												String json = new Gson().toJson(resultMap);
												// The handler name comes from the caller's flag;
												// example flag "3" calls "pictureUploadSuccess3"
												// with {response, time}.
												String methodName = "pictureUploadSuccess" + flag;
												mActivity.get().mWebView.callHandler(methodName, new Object[]{json});
											}

											@Override
											public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
												RxToast.showToast(throwable.getMessage());
											}
										}));
							}

							@Override
							public void onError(int index, Throwable e) {

							}
						}).launch();
			}
		}

		@JavascriptInterface
		public void launchMultiplePictureSelector(Object arg, CompletionHandler<String> handler) {
			// Resets and refreshes the location, then opens the multi-pick gallery; the picks are
			// uploaded one after another by processMultiplePicture.
			mCurrentLongitude = 0;
			mCurrentLatitude = 0;
			// 当前位置
			AMapLocationClient mLocationClient = new AMapLocationClient(App.getInstance());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true); // 设置单次定位
			option.setOnceLocationLatest(true); // 设置获取经纬度，并等待wifi列表返回（单次定位请求前后三次主动调用GPS的周期内返回GPS结果的情况）
			option.setNeedAddress(false);
			option.setLocationCacheEnable(false); // 禁止缓存
			mLocationClient.setLocationOption(option);

			mLocationClient.setLocationListener(aMapLocation -> {
				mCurrentLongitude = aMapLocation.getLongitude();
				mCurrentLatitude = aMapLocation.getLatitude();
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
			});
			mLocationClient.startLocation();

			// 打开相册（多选）
			PictureSelectorHelper.getOpenGalleryModel(mActivity.get())
					.setSelectionMode(SelectModeConfig.MULTIPLE)
					.forResult(new OnResultCallbackListener<LocalMedia>() {
						@Override
						public void onResult(ArrayList<LocalMedia> result) {
							processMultiplePicture(result, handler);
						}

						@Override
						public void onCancel() {
						}
					});
		}

		/**
		 * mSelectedFiles holds the picked files in order, and mUploadFiles holds one server result
		 * per finished upload. The count of results is also the index of the next file to send.
		 */
		private List<DataUploadFile> mUploadFiles;
		private List<File> mSelectedFiles;
		private boolean isMultiplePictureLoading = false;

		private void processMultiplePicture(ArrayList<LocalMedia> media, CompletionHandler<String> handler) {
			// An empty pick does nothing; otherwise both lists are cleared so a new batch never
			// mixes with the previous one.
			if (RxDataTool.isEmpty(media)) return;

			if (mSelectedFiles == null)
				mSelectedFiles = new ArrayList<>();
			else
				mSelectedFiles.clear();

			if (mUploadFiles == null)
				mUploadFiles = new ArrayList<>();
			else
				mUploadFiles.clear();

			for (LocalMedia selectedFile : media) {
				// The compressed path is used when present, else the original.
				String editFilePath = selectedFile.getCompressPath();
				if (TextUtils.isEmpty(editFilePath)) {
					editFilePath = selectedFile.getPath();
				}
				mSelectedFiles.add(new File(editFilePath));
			}

			isMultiplePictureLoading = true;
			// The loading view appears only if the batch is still running after one second; every
			// ending path clears the flag first.
			mActivity.get().mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isMultiplePictureLoading) mActivity.get().showLoadingView("图片上传中");
				}
			}, 1000);
			uploadImage(handler);
		}

		private void uploadImage(CompletionHandler<String> handler) {
			// Uploads the file at index mUploadFiles.size() and calls itself from the success
			// callback until every file is done. Example with three files: after two results the
			// index is 2, and the third result completes the handler with all three.
			Bitmap bitmap = RxImageTool.getBitmap(mSelectedFiles.get(mUploadFiles.size()).getAbsolutePath());
			if (bitmap == null) {
				isMultiplePictureLoading = false;
				mActivity.get().hideLoadingView();
				RxToast.showToast("获取图片失败");
				// On any failure the handler receives the results gathered so far; if none
				// succeeded it is not answered.
				if (!RxDataTool.isEmpty(mUploadFiles))
					handler.complete(new Gson().toJson(mUploadFiles));
				return;
			}
			UserBean user = App.getInstance().getLoginUser();
			String name = user.getReal_name();
			String account = user.getAccount();

			// The watermark needs both coordinates; without a fix the picture goes unstamped but
			// still gets a 0_0 file name.
			if (mCurrentLatitude != 0 && mCurrentLongitude != 0) {
				// 添加水印: 姓名[账号] / 时间 / 纬度,经度
				final String curTimeString = RxTimeTool.getCurTimeString();
				List<String> textList = new ArrayList<>(3);
				textList.add(String.format("%s[%s]", name, account));
				textList.add(curTimeString);
				textList.add(String.format("%f,%f", mCurrentLatitude, mCurrentLongitude));

				bitmap = BitmapUtil.addTextWaterMark(bitmap, textList);
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String curTime = RxTimeTool.getCurTimeString(format);
			String fileName = String.format("%s(%s)-%s-%s-%s%s", name, account, curTime, String.valueOf(mCurrentLatitude).replace(".", "_"), String.valueOf(mCurrentLongitude).replace(".", "_"), ".png");
			// The temp file takes the generated name, so each upload sends its own file.
			String tmpImgPath = AppConstant.SDCard.getTmpDir() + fileName;
			boolean success = RxImageTool.save(bitmap, tmpImgPath, Bitmap.CompressFormat.PNG);
			if (success) {
				File tmpImgFile = new File(tmpImgPath);
				// 创建RequestBody，用于封装构建RequestBody
				MultipartBody.Builder builder = new MultipartBody.Builder();
				RequestBody body = RequestBody.create(MediaType.parse("*/*"), tmpImgFile);
				builder.addFormDataPart("files", fileName, body);
				builder.setType(MultipartBody.FORM);
				MultipartBody multipartBody = builder.build();
				RetrofitClient.getInstance().upload(DataUploadFile.class, HttpConfig.RequestUrl.uploadImages(), multipartBody)
						.subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUploadFile>() {
							@Override
							public void onSucessed(DataUploadFile data) {
								if (data == null || !data.isSuccess() || data.getData() == null) {
									isMultiplePictureLoading = false;
									mActivity.get().hideLoadingView();
									RxToast.showToast(data == null ? "上传失败" : data.getMsg());
									if (!RxDataTool.isEmpty(mUploadFiles))
										handler.complete(new Gson().toJson(mUploadFiles));
									return;
								}

								mUploadFiles.add(data.getData());
								if (mUploadFiles.size() < mSelectedFiles.size()) {
									uploadImage(handler);
								} else {
									isMultiplePictureLoading = false;
									mActivity.get().hideLoadingView();
									handler.complete(new Gson().toJson(mUploadFiles));
								}
							}

							@Override
							public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
								isMultiplePictureLoading = false;
								mActivity.get().hideLoadingView();
								RxToast.showToast(throwable.getMessage());
								if (!RxDataTool.isEmpty(mUploadFiles))
									handler.complete(new Gson().toJson(mUploadFiles));
							}
						}));
			} else {
				isMultiplePictureLoading = false;
				mActivity.get().hideLoadingView();
				RxToast.showToast("图片处理失败");
			}
		}

		@JavascriptInterface
		public void launchEditorPictureSelector(Object arg) {
			// The result returns through onActivityResult with REQUEST_EDITOR.
			PictureSelectorHelper.getOpenGalleryModel(mActivity.get())
					.setSelectionMode(SelectModeConfig.SINGLE)
					.forResult(REQUEST_EDITOR);
		}

		@JavascriptInterface
		public void taskSelectFilesEvent(Object arg) {
			// Clearing the handler sends the upload result to the getTaskSelectedFiles script
			// handler; the picker opens after a 100 ms timer.
			taskSelectFilesEventSyncHandler = null;
			Observable.timer(100, TimeUnit.MILLISECONDS)
					.subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long aLong) throws Exception {
							if (mActivity.get() != null) {
				      			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				      			intent.addCategory(Intent.CATEGORY_OPENABLE);
				      			intent.setType("*/*");
								mActivity.get().startActivityForResult(intent, REQUEST_ANY_FILE);
							}
						}
					});
		}

		/**
		 * One pending reply per kind. A new call replaces an unanswered one, and each is cleared
		 * once answered or abandoned.
		 */
		private CompletionHandler<String> waterMarkPictureSelectorSyncHandler = null;
		private CompletionHandler<String> taskSelectFilesEventSyncHandler = null;
		private CompletionHandler<String> faceCheckSyncHandler = null;

		@JavascriptInterface
		public void taskSelectFilesEventSync(Object arg, CompletionHandler<String> handler) {
			this.taskSelectFilesEventSyncHandler = handler;
			Observable.timer(100, TimeUnit.MILLISECONDS)
					.subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long aLong) throws Exception {
							if (mActivity.get() != null) {
				      			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				      			intent.addCategory(Intent.CATEGORY_OPENABLE);
				      			intent.setType("*/*");
								mActivity.get().startActivityForResult(intent, REQUEST_ANY_FILE);
							}
						}
					});
		}

		@JavascriptInterface
		public void taskSelectImgEventSync(Object arg, CompletionHandler<String> handler) {
			// Without params the picker defaults to gallery, no watermark, original image. Values
			// must be JSON strings as in the example, since the map is read as strings.
			String jsonParams = (String) arg;
			if (TextUtils.isEmpty(jsonParams)) {
				jsonParams = "{ \"type\": \"2\", \"isMark\": \"0\", \"isCompression\": \"0\" }";
			}
			// Ex: {"type":"1","isMark":"0","isCompression":"1"}
			Map<String, String> param = new Gson().fromJson(jsonParams, Map.class);
			final String type = param.get("type"); // 拍照(1)/相册(2)
			final String isMark = param.get("isMark"); // 0: 否， 1: 是
			final String isCompression = param.get("isCompression"); // 0: 原图， 1：压缩
			// A missing key returns with no reply to the page.
			if (TextUtils.isEmpty(type) || TextUtils.isEmpty(isMark) || TextUtils.isEmpty(isCompression)) return;

			// A fix is requested only when a watermark will be drawn; addWaterMarkToPicture reads
			// it later.
			if ("1".equals(isMark)) this.startOnceLocation();

			if ("1".equals(type)) { // 拍照
				PictureSelectorHelper.getOpenCameraModel(mActivity.get(), "1".equals(isCompression))
						.forResult(new OnResultCallbackListener<LocalMedia>() {
							@Override
							public void onResult(ArrayList<LocalMedia> result) {
								uploadTaskSelectImgEventSync(result, "1".equals(isMark), handler);
							}

							@Override
							public void onCancel() {

							}
						});
			} else if ("2".equals(type)) { // 相册（单选）
				PictureSelectorHelper.getOpenGalleryModel(mActivity.get(), "1".equals(isCompression))
						.setSelectionMode(SelectModeConfig.SINGLE)
						.forResult(new OnResultCallbackListener<LocalMedia>() {
							@Override
							public void onResult(ArrayList<LocalMedia> result) {
								uploadTaskSelectImgEventSync(result, "1".equals(isMark), handler);
							}

							@Override
							public void onCancel() {

							}
						});
			}
		}

		private String uploadTaskSelectImgEventSyncPath = null;
		/**
		 * Uses the compressed path or else the real path. Watermarking runs in the first Runnable,
		 * on a worker thread as addWaterMarkToPicture notes; the second uploads whatever path is
		 * left. A null path after watermarking only hides the loading view.
		 */
		public void uploadTaskSelectImgEventSync(ArrayList<LocalMedia> result, boolean isMark, CompletionHandler<String> handler) {
			this.uploadTaskSelectImgEventSyncPath = null;
			final LocalMedia media = result.get(0);
			this.uploadTaskSelectImgEventSyncPath = media.isCompressed() ? media.getCompressPath() : media.getRealPath();
			if (TextUtils.isEmpty(this.uploadTaskSelectImgEventSyncPath)) return;

			// shown only if the upload is still on after 300 ms; each end takes it back
			Runnable showLoading = new Runnable() {
				@Override
				public void run() {
					mActivity.get().showLoadingView("图片上传中");
				}
			};
			mActivity.get().mWebView.postDelayed(showLoading, 300);

			RxUtils.asyncRun(new Runnable() {
				@Override
				public void run() {
					if (isMark) {
						uploadTaskSelectImgEventSyncPath = addWaterMarkToPicture(uploadTaskSelectImgEventSyncPath);
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
                    if (!TextUtils.isEmpty(uploadTaskSelectImgEventSyncPath)) {
                        // Kept apart from the field, which a later call may overwrite before this
                        // upload finishes.
                        String deleteFilePath = uploadTaskSelectImgEventSyncPath;
                        // 创建RequestBody，用于封装构建RequestBody
                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        RequestBody body = RequestBody.create(MediaType.parse("*/*"), new File(uploadTaskSelectImgEventSyncPath));
                        // The part keeps the media's own file name, not the watermark file's
                        // generated name.
                        builder.addFormDataPart("files", media.getFileName(), body);
                        builder.setType(MultipartBody.FORM);
                        MultipartBody multipartBody = builder.build();
                        RetrofitClient.getInstance().upload(DataUploadFile.class, HttpConfig.RequestUrl.uploadImages(), multipartBody)
                                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataUploadFile>() {
                                    @Override
                                    public void onSucessed(DataUploadFile data) {
                                        mActivity.get().mWebView.removeCallbacks(showLoading);
                                        mActivity.get().hideLoadingView();
                                        if (data == null || !data.isSuccess() || data.getData() == null) {
                                            RxToast.showToast(data == null ? "上传失败" : data.getMsg());
                                            return;
                                        }
                                        if (handler != null)
                                            handler.complete(new Gson().toJson(data.getData()));
                                        // 删除加水印生成的临时图片文件
                                        if (isMark) RxFileTool.deleteFile(deleteFilePath);
                                    }

                                    @Override
                                    public void onFailed(ResultExceptionUtil.ResponseThrowable throwable) {
                                        mActivity.get().mWebView.removeCallbacks(showLoading);
                                        mActivity.get().hideLoadingView();
                                        RxToast.showToast(throwable.getMessage());
                                    }
                                }));
                    } else {
                        mActivity.get().mWebView.removeCallbacks(showLoading);
                        mActivity.get().hideLoadingView();
                    }
				}
			});
		}

		public String addWaterMarkToPicture(String path) {
			// runs on a worker thread: toasts are shown on the main thread
			Bitmap bitmap = RxImageTool.getBitmap(path);
			if (bitmap == null) {
				mActivity.get().runOnUiThread(() -> RxToast.showToast("获取图片失败"));
				return null;
			}
			UserBean user = App.getInstance().getLoginUser();
			String name = user.getReal_name();
			String account = user.getAccount();

			// 添加水印: 姓名[账号] / 时间 / 纬度,经度
			final String curTimeString = RxTimeTool.getCurTimeString();
			List<String> textList = new ArrayList<>(3);
			textList.add(String.format("%s[%s]", name, account));
			textList.add(curTimeString);
			textList.add(String.format("%f,%f", mCurrentLatitude, mCurrentLongitude));

			bitmap = BitmapUtil.addTextWaterMark(bitmap, textList);

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String curTime = RxTimeTool.getCurTimeString(format);
			String fileName = String.format("%s(%s)-%s-%s-%s%s", name, account, curTime, String.valueOf(mCurrentLatitude).replace(".", "_"), String.valueOf(mCurrentLongitude).replace(".", "_"), ".png");
			String tmpImgPath = AppConstant.SDCard.getTmpDir() + fileName;
			boolean success = RxImageTool.save(bitmap, tmpImgPath, Bitmap.CompressFormat.PNG);
			if (!success) {
				mActivity.get().runOnUiThread(() -> RxToast.showToast("图片处理失败"));
				RxFileTool.deleteFile(tmpImgPath);
				return null;
			}
			return tmpImgPath;
		}

		/**
		 * 获取当前定位
		 */
		public void startOnceLocation() {
			// Reset first so a stale fix is never read; if no result arrives, both stay 0, which
			// the watermark paths treat as unknown.
			mCurrentLongitude = 0;
			mCurrentLatitude = 0;
			// 当前位置
			AMapLocationClient mLocationClient = new AMapLocationClient(App.getInstance());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true); // 设置单次定位
			option.setOnceLocationLatest(true); // 设置获取经纬度，并等待wifi列表返回（单次定位请求前后三次主动调用GPS的周期内返回GPS结果的情况）
			option.setNeedAddress(false);
			option.setLocationCacheEnable(false); // 禁止缓存
			mLocationClient.setLocationOption(option);

			// One result per client; the client is stopped and destroyed after writing it.
			mLocationClient.setLocationListener(aMapLocation -> {
				mCurrentLongitude = aMapLocation.getLongitude();
				mCurrentLatitude = aMapLocation.getLatitude();
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
			});
			mLocationClient.startLocation();
		}

		@JavascriptInterface
		public String getSystemDict(Object arg) {
			String code = (String) arg;

			List<SystemDictBean> list = DictHelper.getInstance().getSystemDictsByCode(code);
			// An empty or null dictionary answers "" rather than "[]".
			if (RxDataTool.isEmpty(list)) return "";

			return new Gson().toJson(list);
		}

		@JavascriptInterface
		public String getButtonPermission(Object arg) {
			Map<String, Boolean> map = ButtonPermissionHelper.getInstance().getButtonPermissions();
			// An empty permission map also answers "".
			if (RxDataTool.isEmpty(map)) return "";

			return new Gson().toJson(map);
		}

		@JavascriptInterface
		public void startLocation(Object arg) {
			String json = String.valueOf(arg);
			if (RxDataTool.isEmpty(json)) return;

			// The JSON gives the trace id and restart flag passed to LocationService; Gson
			// returning null ends the call.
			DataStartLocation dataStartLocation = new Gson().fromJson(json, DataStartLocation.class);
			if (dataStartLocation == null) return;
			LocationService.start(dataStartLocation.getTraceId(), dataStartLocation.isRestart());
		}

		@JavascriptInterface
		public void stopLocation(Object arg) {
			// Stops the service only when it is running.
			if (!ProcessUtil.isServiceRunning(App.getInstance(), LocationService.class.getName())) return;

			LocationService.stop();
		}

		// 1: 定位服务已开启, 0: 未开启
		@JavascriptInterface
		public String isLocationEnabled(Object arg) {
			return RxLocationTool.isLocationEnabled(mActivity.get()) ? "1" : "0";
		}

		// 打开位置服务设置界面
		@JavascriptInterface
		public void toLocationSetting(Object arg) {
			RxLocationTool.openGpsSettings(mActivity.get());
		}

		// 获取一次定位信息
		@JavascriptInterface
		public void getSingleLocation(Object arg, CompletionHandler<String> handler) {
			// Answers with {"latitude":…,"longitude":…} from one uncached fix and then destroys
			// the client.
			AMapLocationClient mLocationClient = new AMapLocationClient(App.getInstance());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setOnceLocation(true); // 设置单次定位
			option.setOnceLocationLatest(true); // 设置获取经纬度，并等待wifi列表返回（单次定位请求前后三次主动调用GPS的周期内返回GPS结果的情况）
			option.setNeedAddress(false);
			option.setLocationCacheEnable(false); // 禁止缓存
			mLocationClient.setLocationOption(option);

			mLocationClient.setLocationListener(aMapLocation -> {
				double latitude = aMapLocation.getLatitude();
				double longitude = aMapLocation.getLongitude();
				Map<String, Double> map = new HashMap<>(2);
				map.put("latitude", latitude);
				map.put("longitude", longitude);

				handler.complete(new Gson().toJson(map));

				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
			});
			mLocationClient.startLocation();
		}

		@JavascriptInterface
		public void setRestAlarm(Object arg) {
			// The end time goes to RestEndHintService as sent; empty values are ignored.
			String endTime = (String) arg;
			if (RxDataTool.isEmpty(endTime)) return;

			RestEndHintService.start(endTime);
		}

		@JavascriptInterface
		public void cancelRestAlarm(Object arg) {
			// Cancels only when the reminder service is running.
			if (!ProcessUtil.isServiceRunning(App.getInstance(), RestEndHintService.class.getName())) return;

			RestEndHintService.stop();
		}

		@JavascriptInterface
		public void reportSafe(Object arg) {
			// Other screens pick up the EventBus event and sync safety reports.
			EventBus.getDefault().post(new SyncReportSafesEvent());
		}

		@JavascriptInterface
		public void downloadFile(Object arg) {
			String json  = String.valueOf(arg);
			if (RxDataTool.isEmpty(json)) return;

			Map<String, String> params = new Gson().fromJson(json, Map.class);
			// The file name is cut to its last segment before the download service gets it.
			FileDownloadService.launch(params.get("url"), toBaseFileName(params.get("fileName")));
		}

		/**
		 * Keeps only the last path segment. Examples: "../x/report.pdf" gives "report.pdf", "." or
		 * ".." gives "", and null stays null.
		 */
		private static String toBaseFileName(String fileName) {
			if (fileName == null) return null;
			String name = new File(fileName).getName();
			if (".".equals(name) || "..".equals(name)) return "";
			return name;
		}

		@JavascriptInterface
		public void openFile(Object arg) {
			String json  = String.valueOf(arg);
			if (RxDataTool.isEmpty(json)) return;

			Map<String, String> params = new Gson().fromJson(json, Map.class);
			String fileId = params.get("fileId");
			String fileName = toBaseFileName(params.get("fileName"));
			String preview = params.get("preview");
			// An empty id, or a name that toBaseFileName reduced to "", does nothing.
			if (RxDataTool.isEmpty(fileId) || RxDataTool.isEmpty(fileName)) return;

			// preview "1" opens in preview mode, "2" shows the download dialog, and any other
			// value opens the file normally.
			if ("1".equals(preview)) {
				OpenFileActivity.launch(mActivity.get(), fileId, HttpConfig.RequestUrl.downloadAnyFiles(fileId), fileName, true);
			} else if ("2".equals(preview)) {
				showDownloadDialog(mActivity.get(), fileId, fileName, HttpConfig.RequestUrl.downloadAnyFiles(fileId));
			} else {
				OpenFileActivity.launch(mActivity.get(), fileId, HttpConfig.RequestUrl.downloadAnyFiles(fileId), fileName);
			}
		}

		@JavascriptInterface
		public void startScan(Object arg) {
			// The scanner opens only with camera permission; its result comes back through
			// onActivityResult with the scanner request code.
			AndPermission.with(mActivity.get())
					.runtime()
					.permission(Manifest.permission.CAMERA)
					.onGranted(permissions -> {
						ScanQRCodeActivity.launch(mActivity.get());
					}).onDenied(permissions -> {
						ToastUtil.show("拒绝该权限将导致二维码扫描功能无法正常使用");
					}).start();
		}

		/**
		 * 0 means no fix yet; processImage polls these values.
		 */
		public double getCurrentLatitude() {
			return mCurrentLatitude;
		}

		public double getCurrentLongitude() {
			return mCurrentLongitude;
		}

		@JavascriptInterface
		public void faceRecognition(Object arg, CompletionHandler<String> handler) {
			// Stores the handler, then starts the face-check screen after 100 ms; onActivityResult
			// passes its result to onFaceCheckResult.
			this.faceCheckSyncHandler = handler;
			Observable.timer(100, TimeUnit.MILLISECONDS)
					.subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long aLong) throws Exception {
							if (mActivity.get() != null) {
                                FaceCheckActivity.launch(mActivity.get(), REQUEST_FACE_CHECK);
							}
						}
					});
		}
	}

	/**
	 * The dialog is shown before the download starts so it can display progress from the first
	 * update.
	 */
	public static void showDownloadDialog(Context context, String fileId, String fileName, String url) {
		DownloadFileDialog dialog = new DownloadFileDialog(context);
		dialog.show();
		dialog.startDownload(fileId, fileName, url);
	}

	@Override
    protected void onDestroy() {
		// The isRegistered check keeps unregister from running for an instance that never
		// registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
	}
}
