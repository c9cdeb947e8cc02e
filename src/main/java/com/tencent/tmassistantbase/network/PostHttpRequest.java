/*
 * Sends one byte array as an HTTP POST on a background thread and reports the outcome through the
 * subclass callback onFinished. sendRequest submits a task that chooses a carrier proxy from the
 * network status, writes the body, reads the reply and maps each outcome to an error code.
 * mHttpConnection is shared between callers and the worker: it is set while a request runs and
 * cleared when the request ends. cancleRequest interrupts the pending task and drops the
 * connection.
 */
package com.tencent.tmassistantbase.network;

import android.text.TextUtils;

import com.tencent.tmassistantbase.util.BaseUtils;
import com.tencent.tmassistantbase.util.GlobalUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class PostHttpRequest
{
  /**
   * The worker task returns this value whatever the outcome, so the Future's result carries no
   * status; only onFinished does.
   */
  static final Integer successCode = 1;
  
  /**
   * Non-null while a request is running. sendRequest starts nothing while it is set, and the
   * worker resets it to null in its finally block.
   */
  protected HttpURLConnection mHttpConnection = null;
  protected Future mFuture = null;
  
  /**
   * Called on the worker thread. errorCode is 0 only when responseData holds a body; every other
   * code comes with null responseData.
   */
  protected abstract void onFinished(byte[] requestData, byte[] responseData, int errorCode);
  
  /**
   * Returns false in every case, including a successful submit, so callers learn the result only
   * from onFinished. A null array is rejected before any thread is started.
   */
  protected synchronized boolean sendRequest(final byte[] dataArray)
  {
    if (dataArray == null) {
      return false;
    }
    if (this.mHttpConnection == null) {
      this.mFuture = Executors.newSingleThreadExecutor().submit(new Callable<Integer>()
      {
        public Integer call()
        {
          InputStream inputStream = null;
          OutputStream outputStream = null;
          try
          {
            URL url = new URL("http://sdk.example/");
            String netStatus = GlobalUtil.getNetStatus();
            // WAP networks need to go through the carrier proxy
            if (!TextUtils.isEmpty(netStatus))
            {
              // cmwap, 3gwap and uniwap go through mProxyHost, and ctwap goes through
              // mCTProxyHost. Any other non-empty status leaves the connection null and falls
              // through to a direct open below.
              if ((!netStatus.equalsIgnoreCase("cmwap")) && (!netStatus.equalsIgnoreCase("3gwap")) && (!netStatus.equalsIgnoreCase("uniwap")))
              {
                if (netStatus.equalsIgnoreCase("ctwap"))
                {
                  Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HttpClientUtil.mCTProxyHost, HttpClientUtil.mProxyPort));
                  mHttpConnection = (HttpURLConnection)url.openConnection(proxy);
                }
              }
              else
              {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HttpClientUtil.mProxyHost, HttpClientUtil.mProxyPort));
                mHttpConnection = (HttpURLConnection)url.openConnection(proxy);
              }
            }
            if (mHttpConnection == null) {
              mHttpConnection = (HttpURLConnection)url.openConnection();
            }
            mHttpConnection.setDoOutput(true);
            mHttpConnection.setDoInput(true);
            mHttpConnection.setUseCaches(false);
            mHttpConnection.addRequestProperty("User-Agent", "AssistantDownloader");
            mHttpConnection.addRequestProperty("Content-Type", "application/octet-stream");
            // Both the connect and read limits are 30 seconds; exceeding either throws
            // SocketTimeoutException, which is reported as code 602.
            mHttpConnection.setConnectTimeout(30000);
            mHttpConnection.setReadTimeout(30000);
            outputStream = mHttpConnection.getOutputStream();
            outputStream.write(dataArray);
            outputStream.flush();
            inputStream = mHttpConnection.getInputStream();
            if (mHttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
              if (inputStream != null)
              {
                byte[] response = BaseUtils.toByteArray(inputStream);
                // A body must be longer than 4 bytes to count as a success. For example, a 4-byte
                // reply gives 701, while a 5-byte reply is passed on with 0.
                if ((response != null) && (response.length > 4)) {
                  onFinished(dataArray, response, 0);
                } else {
                  onFinished(dataArray, null, 701);
                }
              }
              else
              {
                onFinished(dataArray, null, 701);
              }
            }
            else
            {
              onFinished(dataArray, null, 701);
            }
          }
          catch (MalformedURLException e)
          {
            // The catch blocks are ordered from specific to general. A malformed URL gives 700, a
            // refused connection gives 1 and a timeout gives 602. Anything else, including I/O
            // errors on the streams, gives 604.
            e.printStackTrace();
            onFinished(dataArray, null, 700);
          }
          catch (ConnectException e)
          {
            e.printStackTrace();
            onFinished(dataArray, null, 1);
          }
          catch (SocketTimeoutException e)
          {
            e.printStackTrace();
            onFinished(dataArray, null, 602);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            onFinished(dataArray, null, 604);
          }
          finally
          {
            if (inputStream != null) {
              try
              {
                inputStream.close();
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
            if (outputStream != null) {
              try
              {
                outputStream.close();
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
            // Clearing the field here is what allows the next sendRequest call to start a new
            // request.
            if (mHttpConnection != null)
            {
              mHttpConnection.disconnect();
              mHttpConnection = null;
            }
          }
          return successCode;
        }
      });
    }
    return false;
  }
  
  public synchronized void cancleRequest()
  {
    if (this.mFuture != null)
    {
      // cancel(true) interrupts the worker thread if the task has already started. A task that has
      // not started yet is prevented from running.
      if (!this.mFuture.isCancelled() && !this.mFuture.isDone()) {
        this.mFuture.cancel(true);
      }
    }
    // Both fields are reset even when nothing was running, so the object is ready for a new
    // sendRequest afterwards.
    this.mFuture = null;
    if (this.mHttpConnection != null)
    {
      this.mHttpConnection.disconnect();
      this.mHttpConnection = null;
    }
  }
}
