package kr.co.priretec.remonsdk.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import kr.co.priretec.remonsdk.common.AdConstant;
import kr.co.priretec.remonsdk.util.Log;
import kr.co.priretec.remonsdk.util.RemonUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * HttpConnection class.
 */
public class RemonHttpConnection implements Runnable {
    /**
     * Connection is started.
     */
    public static final int DID_START = 0;
    /**
     * Connection encountered an error.
     */
    public static final int DID_ERROR = 1;
    /**
     * Connection completed.
     */
    public static final int DID_SUCCEED = 2;

    /**
     * Codes 0 to 3 are plain requests whose body is read as text after the switch in run(). Codes
     * 4 and 5 deliver their own result. The method < BITMAP_METHOD check in run() depends on this
     * order.
     */
    private static final int GET_METHOD = 0;
    private static final int POST_METHOD = 1;
    private static final int PUT_METHOD = 2;
    private static final int DELETE_METHOD = 3;
    private static final int BITMAP_METHOD = 4;
    
    private static final int DOWNLOAD_BITMAP_METHOD = 5;
    /** The default time out seconds */
    private static final int DEFAULT_TIMEOUT_SECONDS = 5;
    
    /** The connection URL */
    private String url = null;
    /** The connection method, i.e., GET, POST, PUT, DELETE */
    private int method = GET_METHOD;
    /** The handler for the message sent by the current object*/
    private Handler handler = null;
    /** The data attached for POST or PUT */ 
    private String data = null;
    
    /**
     * In seconds, used for both the connect and the read timeout. The default 5 gives 5000 ms for
     * each.
     */
    private int timeout = DEFAULT_TIMEOUT_SECONDS;
    
    private HttpClient httpClient = null;
    private Bitmap bitmap = null;
    
    private String logTag = "RemonHttpConnection";

    /**
     * A {@code RemonHttpConnection} is initialized to a default state.
     */
    public RemonHttpConnection() {
        // new Handler() binds to the Looper of the calling thread, so this constructor needs a
        // thread with a Looper. Messages are then handled on that thread.
        this(new Handler());
    }

    protected void finalize() throws Throwable {
    	Log.getInstance().i(logTag, "---------- RemonHttpConnection finalize ----------");
    	if(bitmap!=null)
    	{
    		bitmap = null;
    	}
    	url = null;
    	handler = null;
    	data = null;
    	httpClient = null;
    	super.finalize();
    }
    /**
     * A {@code RemonHttpConnection} is initialized to the default state.
 	 *
 	 * @param _handler the handler for the message sent by the current object
     */
    public RemonHttpConnection(Handler _handler) {
        handler = _handler;
    }

    /**
     * Create a HTTP connection.
     *
     * @param method the connection method, i.e., GET, POST, PUT, DELETE
     * @param url the connection URL
     * @param data the data attached for POST or PUT method
     */
    public void create(int method, String url, String data) {
        this.method = method;
        this.url = url;
        this.data = data;
        
        // The fields are set before push, so whatever executes run() sees this request.
        ConnectionManager.getInstance().push(this);
    }

    /**
     * A convenience method to perform a HTTP GET operation.
     *
     * @param _url the connection URL
     */
    public void get(String _url) {
        create(GET_METHOD, _url, null);
    }

    /**
     * A convenience method to perform a HTTP POST operation.
     *
     * @param _url the connection URL
     * @param _data the data attached with the POST method
     */
    public void post(String _url, String _data) {
        create(POST_METHOD, _url, _data);
    }

    /**
     * A convenience method to perform a HTTP PUT operation.
     *
     * @param _url the connection URL
     * @param _data the data attached with the PUT method
     */
    public void put(String _url, String _data) {
        create(PUT_METHOD, _url, _data);
    }

    /**
     * A convenience method to perfor a HTTP DELETE operation.
     *
     * @param _url the connection URL
     */
    public void delete(String _url) {
        create(DELETE_METHOD, _url, null);
    }
    
    public void bitmap(String _url){
    	create(BITMAP_METHOD, _url, null);
    }
    
    public void downloadBitmap(String _url){
    	create(DOWNLOAD_BITMAP_METHOD, _url, null);
    }
    
    /**
     * With handler cleared, the result paths log or drop their message instead of delivering.
     */
    public void cancel()
    {
    	ConnectionManager.getInstance().cancel();
    	handler = null;
    }

    /**
     * Start the execution of the current thread.
     */
    public void run() {
        // Messages sent: DID_START first. Then DID_SUCCEED with a String body (methods 0 to 3), a
        // Bitmap that may be null (BITMAP_METHOD), or the URL (DOWNLOAD_BITMAP_METHOD). On
        // failure, DID_ERROR carries an Exception or an error String.
        if (handler != null)
        	handler.sendMessage(Message.obtain(handler, DID_START));

		httpClient = new DefaultHttpClient();
        // The timeout is read here, when the client is built, so setTimeout only affects runs that
        // start later.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout * 1000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout * 1000);
        
        try {
            HttpResponse response = null;

            switch (method) {
            case GET_METHOD:
                HttpGet get = new HttpGet(url);
                response = httpClient.execute(get);
                break;

            case POST_METHOD:
                HttpPost post = new HttpPost(url);
                // POST and PUT need data set. Any exception while building or executing a request
                // is caught below and sent as DID_ERROR.
                StringEntity stringEntity = new StringEntity(data);
                post.setEntity(stringEntity);
                response = httpClient.execute(post);
                break;

            case PUT_METHOD:
                HttpPut put = new HttpPut(url);
                StringEntity putEntity = new StringEntity(data);
                put.setEntity(putEntity);
                response = httpClient.execute(put);
                break;

            case DELETE_METHOD:
                HttpDelete delete = new HttpDelete(url);
                response = httpClient.execute(delete);
                break;

            case BITMAP_METHOD:
                HttpGet bitmapGet = new HttpGet(url);
                response = httpClient.execute(bitmapGet);
                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole body into memory first, so the decoder works
                // on that copy rather than the live connection.
                bitmap = BitmapFactory.decodeStream(new BufferedHttpEntity(entity).getContent());
                if (bitmap == null)
                	Log.getInstance().e(logTag, "bm is null");
                
                if (handler != null)
                	handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bitmap));
                else
                	Log.getInstance().e(logTag, "Bitmap handler is Null=====================================");
                break;
                
            case DOWNLOAD_BITMAP_METHOD:
            	HttpGet downloadGet = new HttpGet(url);
                response = httpClient.execute(downloadGet);
                // The outcome reported is the result of downloadImage. Success carries the URL,
                // failure a network-error string.
                boolean result = RemonUtil.downloadImage(url);
             
                if (handler == null)
                	Log.getInstance().e(logTag, "download handler is Null=====================================");
                else if (result)
                {
                	handler.sendMessage(Message.obtain(handler, DID_SUCCEED, url));
                }
                else
                	handler.sendMessage(Message.obtain(handler, DID_ERROR, RemonUtil.AdErrorCodeToString(AdConstant.ADErrorCode.NETWORK_ERROR)));
                break;
            }

            // Only GET, POST, PUT and DELETE have their body read as text here.
            if (method < BITMAP_METHOD)
            {
            	readResult(response.getEntity( ));
            }
        } catch (Exception e) {
            if (handler != null)
            	handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
        }
        httpClient.getConnectionManager().shutdown();
        
        // This sits after the catch, so it runs after both success and failure.
        ConnectionManager.getInstance().didComplete(this);
    }

    private void readResult(HttpEntity entity) throws IllegalStateException, IOException {
    	// No charset is given, so the body is decoded with the platform default charset.
    	BufferedReader br = new BufferedReader( new InputStreamReader(entity.getContent()));
        String line = "";
        String result = "";
        // Lines are joined with no separator, so line breaks in the body are dropped.
        while((line = br.readLine())!=null )
        	result += line;
        br.close();
        Log.getInstance().e(logTag, "---------- result ----------");

        if (handler != null)
        	handler.sendMessage(Message.obtain(handler, DID_SUCCEED, result));
        else
        	Log.getInstance().e(logTag, "result handler is Null=====================================");
    }
    
    private void decodeBitmap(HttpEntity entity) throws IOException {
    	BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
    	bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
    	
    	if (bitmap == null)
    		Log.getInstance().e(logTag, "bm is null");
        
        if (handler != null)
        	handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bitmap));
        else
        	Log.getInstance().e(logTag, "Bitmap handler is Null=====================================");
    }

	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * Seconds. A value set while a request is running does not change that request.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	
}
