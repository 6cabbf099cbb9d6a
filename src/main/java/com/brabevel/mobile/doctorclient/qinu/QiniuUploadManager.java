/*
 * Uploads a photo picked by Uri to Qiniu storage and then records it on the app server, either as
 * a certificate photo for an order or as the user's avatar. Each chain runs in the same order:
 * GetBitmapTask decodes the bitmap, a JPEG at quality 65 is written to the file PhotoUtil returns,
 * a Volley request fetches an upload token, the shared UploadManager puts the file under a key
 * built from the order id and the current time, and a second Volley request sends that key to the
 * server. A server reply with data posts PhotoCertUploadSuccess on EventBus and calls onSucess. A
 * null bitmap, a failed write, an empty token, a non-200 upload or a Volley error each stop the
 * chain with onError. The single instance and its UploadManager come from getInstance.
 */
package com.brabevel.mobile.doctorclient.qinu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.brabevel.mobile.doctorclient.R;
import com.brabevel.mobile.doctorclient.YYDoctorApplication;
import com.brabevel.mobile.doctorclient.events.PhotoCertUploadSuccess;
import com.brabevel.mobile.doctorclient.models.Order;
import com.brabevel.mobile.doctorclient.models.Result;
import com.brabevel.mobile.doctorclient.models.Session;
import com.brabevel.mobile.doctorclient.models.Token;
import com.brabevel.mobile.doctorclient.net.GsonIgnoreCacheHeadersRequest;
import com.brabevel.mobile.doctorclient.net.NetConstants;
import com.brabevel.mobile.doctorclient.net.URIUtil;
import com.brabevel.mobile.doctorclient.tasks.GetBitmapTask;
import com.brabevel.mobile.doctorclient.tasks.OnTaskFinishedListener;
import com.brabevel.mobile.doctorclient.utils.ToastHelper;
import com.brabevel.mobile.doctorclient.utils.VolleyUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.json.JSONObject;

public class QiniuUploadManager {
	
	/**
	 * The Qiniu uploader that both upload chains use; it is built once in the constructor, pointed
	 * at the fixed upload host with HTTPS off.
	 */
	private UploadManager uploadManager;
	
	/**
	 * Lazily created single instance handed out by getInstance.
	 */
	private static QiniuUploadManager mQiniuUploadManager = null;
	
	/**
	 * Receives the end result of a whole chain: onSucess only after the server returns data for
	 * the stored key, onError after a failing step.
	 */
	public interface QiniuUploadListener {
		public void onSucess();
		public void onError();
	}
		
	/**
	 * Private, so callers get the shared instance through getInstance; the Config flags are static
	 * fields of the SDK, so turning them off here applies process-wide.
	 */
	private QiniuUploadManager() {
		// 上传到 NetConstants.UPLOAD_HOST，并关闭 SDK 的统计上报
		com.qiniu.android.collect.Config.isRecord = false;
		com.qiniu.android.collect.Config.isUpload = false;
		uploadManager = new UploadManager(new Configuration.Builder()
				.zone(new FixedZone(new String[]{NetConstants.UPLOAD_HOST})).useHttps(false).build());
	}
	
	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static QiniuUploadManager getInstance() {
		
		if (mQiniuUploadManager == null) {
			mQiniuUploadManager = new QiniuUploadManager();
		}
		
		return mQiniuUploadManager;
	}
	
    /**
     *  提交图片凭证
     * @param context
     * @param uri
     * @param orderId  订单id
     * @param listener
     */
    public void submitImageCert(final Context context, final Uri uri , final String orderId, final QiniuUploadListener listener) {
    	System.out.println("submitImageCert");
   
    	// Starts the certificate chain; the outcome arrives later through listener, not when this
    	// method returns.
    	saveFile2Disk(context, uri, orderId, listener);
    }
    
    /**
     * Starts the avatar chain, which works like the certificate one but has no order id and sends
     * the key to the avatar endpoint instead.
     */
    public void submitAvatarImage(final Context context, final Uri uri, final QiniuUploadListener listener) {
    	
    	System.out.println("submitImageCert");
    	saveFile2Disk(context, uri, listener);
    }
    
	/**
	 * Returns false if opening, compressing or writing the file throws; the file is closed either
	 * way. compressQuality is the JPEG quality passed to Bitmap.compress, 0 to 100.
	 */
	public static boolean saveBitmapToJpegFile(Bitmap bitmap, File file, int compressQuality){
		// Try-with-resources closes the buffered stream and then the file stream, even when
		// compress throws.
		try (FileOutputStream fileOutStr = new FileOutputStream(file);
				BufferedOutputStream bufOutStr = new BufferedOutputStream(fileOutStr)) {
			// The boolean that compress returns is not checked, so only an exception makes this
			// method return false.
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, bufOutStr);
			bufOutStr.flush();
		}catch (Exception e) {
			return false;
		}
		return true;
	}
	
    /**
     * Certificate variant: GetBitmapTask hands the decoded bitmap to onNetRequest, and only a
     * non-null bitmap that was written to disk moves on to getQiniuToken with the file's absolute
     * path and the order id.
     */
    public void saveFile2Disk(final Context context, final Uri uri, final String orderId, final QiniuUploadListener listener) {
    	System.out.println("saveFile2Disk");
    	
    	// Request code 0 and an empty Uri array are passed; the callback does not read the code it
    	// gets back.
    	new GetBitmapTask(context, uri).exeOnCode(new OnTaskFinishedListener<Void, Bitmap>() {
			public void onNetRequest(int task_request_code, Bitmap bmp) {
				if (bmp != null) {
					File file = PhotoUtil.getPhotoFile(context);
					// JPEG quality 65 on the 0 to 100 scale trades size for detail before the
					// upload.
					boolean res = saveBitmapToJpegFile(bmp, file, 65);
					if (res) {
						getQiniuToken(context, file.getAbsolutePath(), orderId, listener);
					} else {
						listener.onError();
					}
				} else {
					listener.onError();
				}
			}
		}, 0, new Uri[0]);
    }
    
    /**
     * Avatar variant of the method above; it differs only in continuing to getQiniuAvatarToken,
     * without an order id.
     */
    public void saveFile2Disk(final Context context, final Uri uri, final QiniuUploadListener listener) {
    	System.out.println("saveFile2Disk");
    	
    	new GetBitmapTask(context, uri).exeOnCode(new OnTaskFinishedListener<Void, Bitmap>() {
			public void onNetRequest(int task_request_code, Bitmap bmp) {
				if (bmp != null) {
					File file = PhotoUtil.getPhotoFile(context);
					boolean res = saveBitmapToJpegFile(bmp, file, 65);
					if (res) {
						getQiniuAvatarToken(context, file.getAbsolutePath(), listener);
					} else {
						listener.onError();
					}
				} else {
					listener.onError();
				}
			}
		}, 0, new Uri[0]);
    }
	
	/**
	 * Stores the file under a key from getFileUrlUUID and, on HTTP 200, passes that same locally
	 * built key, not the one the SDK returns, to submitCertRequest.
	 */
	public void uploadImage(final Context context, String filePath, String token, final String orderId, final QiniuUploadListener listener) {
		final String fileUrlUUID = getFileUrlUUID(orderId);
		// The final null is the upload options argument, so SDK defaults apply.
		uploadManager.put(filePath, fileUrlUUID, token, new UpCompletionHandler() {
			
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// A null ResponseInfo counts as failure, as does any status other than 200.
				if (info != null && info.statusCode == 200) {
					System.out.println("uploadImage success");
					submitCertRequest(context, orderId, fileUrlUUID, listener);
				} else {
					System.out.println("uploadImage error");
					listener.onError();
				}
			}			
		}, null);
		
	}
	
	/**
	 * An empty order id gives a key that is just "_" followed by the current milliseconds.
	 */
	public void uploadAvatar(final Context context, String filePath, String token, final QiniuUploadListener listener) {
		final String fileUrlUUID = getFileUrlUUID("");
		uploadManager.put(filePath, fileUrlUUID, token, new UpCompletionHandler() {
			
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info != null && info.statusCode == 200) {
					System.out.println("uploadImage success");
					submitAvatarRequest(context, fileUrlUUID, listener);
				} else {
					System.out.println("uploadImage error");
					listener.onError();
				}
			}			
		}, null);
		
	}
	
	/**
	 * Joins the order id and the current time in milliseconds: order "88" at time 1500 gives
	 * "88_1500".
	 */
	private String getFileUrlUUID(String orderId) {
		return orderId + "_" + System.currentTimeMillis();
	}
	
	/**
	 * Asks the server for a Qiniu upload token by a GET parsed into Result<Token>; a non-empty
	 * token continues to uploadImage, everything else ends in onError.
	 */
	private void getQiniuToken(final Context context, final String filePath, final String orderId, final QiniuUploadListener listener) {
		String url = null;
		URI uri = URIUtil.getQiniuToken(Session.getToken());
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Response.Listener<Result<Token>> listenerHead = new Response.Listener<Result<Token>>() {

			@Override
			public void onResponse(Result<Token> response) {
				
				// A null reply, a reply with null data, or an empty token string all end the chain
				// with onError.
				if(response != null && response.getData() != null){
					Token tokenBean = response.getData();
					System.out.println("getQiniuToken");
					if (!TextUtils.isEmpty(tokenBean.getToken())) {
						uploadImage(context, filePath, tokenBean.getToken(), orderId, listener);
					} else {
						listener.onError();
					}					
			    } else {
			    	listener.onError();
			    }
			}			
		};
		
	    Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	listener.onError();
	            }
	        };

	    GsonIgnoreCacheHeadersRequest<Result<Token>> request = new GsonIgnoreCacheHeadersRequest<Result<Token>>(
	            url, new TypeToken<Result<Token>>() {}.getType(), null, listenerHead, errorListener);
	    
	    // Tagging with the context lets Volley's cancelAll(tag) drop this request for that screen.
	    request.setTag(context);
		// Caching is off, so each upload fetches a fresh token.
		request.setShouldCache(false);
		VolleyUtil.getQueue(context).add(request);
	}
	
	/**
	 * Same token request as getQiniuToken, from the same URIUtil.getQiniuToken endpoint, but a
	 * good token continues to uploadAvatar.
	 */
	private void getQiniuAvatarToken(final Context context, final String filePath, final QiniuUploadListener listener) {
		String url = null;
		URI uri = URIUtil.getQiniuToken(Session.getToken());
		try {
			url = uri.toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Response.Listener<Result<Token>> listenerHead = new Response.Listener<Result<Token>>() {

			@Override
			public void onResponse(Result<Token> response) {
				
				if(response != null && response.getData() != null){
					Token tokenBean = response.getData();
					
					if (!TextUtils.isEmpty(tokenBean.getToken())) {
						uploadAvatar(context, filePath, tokenBean.getToken(), listener);
					} else {
						listener.onError();
					}
			    } else {
			    	listener.onError();
			    }
			}			
		};
		
	    Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	listener.onError();
	            }
	        };
		    
	    GsonIgnoreCacheHeadersRequest<Result<Token>> request = new GsonIgnoreCacheHeadersRequest<Result<Token>>(
	            url, new TypeToken<Result<Token>>() {}.getType(), null, listenerHead, errorListener);
	    
	    request.setTag(context);
		request.setShouldCache(false);
		VolleyUtil.getQueue(context).add(request);
	}
	
    /**
     * Sends the order id and the stored key (img) to the certificate endpoint; the request carries
     * no body, only the built URL.
     */
    private void submitCertRequest(final Context context, String id, String img, final QiniuUploadListener listener) {
        
    	String url = null;
        URI uri = URIUtil.getSubmitCert(Session.getToken(), id, img);
        try {
            url = uri.toURL().toString();
        } catch ( Exception e) {
            e.printStackTrace();
        }
        
        Response.Listener<Result<Order>> listenerHead = new Response.Listener<Result<Order>>() {
            @Override
            public void onResponse(Result<Order> response) {

                if (response != null && response.getData() != null) {
                     
					// The event is posted before the listener is told, for code that listens on
					// EventBus rather than through the listener.
					EventBus.getDefault().post(new PhotoCertUploadSuccess());
					
                	listener.onSucess();

                } else {
                    // A reply without data ends in onError(), then shows the server's message, or the
                    // generic network error toast when there is no message.
                    listener.onError();
                    if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                        ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(response.getMsg());
                    } else {
                    	ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
                    }
                }
            }
        };

        // A transport or HTTP error ends in onError only, with no toast, unlike a reply that has
        // no data.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	listener.onError();
            }
        };

        GsonIgnoreCacheHeadersRequest<Result<Order>> request = new GsonIgnoreCacheHeadersRequest<Result<Order>>(
                url, new TypeToken<Result<Order>>() {}.getType(), null, listenerHead, errorListener);

        request.setTag(context);
        request.setShouldCache(false);
        VolleyUtil.getQueue(context).add(request);
    }
    
    /**
     * Sends the avatar key to the avatar endpoint; the reply is parsed as Result<Order> and, on
     * success, posts the same PhotoCertUploadSuccess event as a certificate upload.
     */
    private void submitAvatarRequest(final Context context, String img, final QiniuUploadListener listener) {
        
    	String url = null;
        URI uri = URIUtil.getUploadAvatar(Session.getToken(), img);
        try {
            url = uri.toURL().toString();
        } catch ( Exception e) {
            e.printStackTrace();
        }
        
        Response.Listener<Result<Order>> listenerHead = new Response.Listener<Result<Order>>() {
            @Override
            public void onResponse(Result<Order> response) {

                if (response != null && response.getData() != null) {
                     
					EventBus.getDefault().post(new PhotoCertUploadSuccess());
					
                	listener.onSucess();

                } else {
                    // As in submitCertRequest, onError runs first, then the server's message or
                    // the generic network error toast is shown.
                    listener.onError();
                    if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                        ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(response.getMsg());
                    } else {
                    	ToastHelper.getInstance(YYDoctorApplication.getInstance()).toast(R.string.net_err);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	listener.onError();
            }
        };

        GsonIgnoreCacheHeadersRequest<Result<Order>> request = new GsonIgnoreCacheHeadersRequest<Result<Order>>(
                url, new TypeToken<Result<Order>>() {}.getType(), null, listenerHead, errorListener);

        request.setTag(context);
        request.setShouldCache(false);
        VolleyUtil.getQueue(context).add(request);
    }
    
}
