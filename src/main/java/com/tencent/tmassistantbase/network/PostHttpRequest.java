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
  static final Integer successCode = Integer.valueOf(1);
  
  protected HttpURLConnection mHttpConnection = null;
  protected Future mFuture = null;
  
  protected abstract void onFinished(byte[] requestData, byte[] responseData, int errorCode);
  
  protected synchronized boolean sendRequest(final byte[] dataArray)
  {
    boolean bool = false;
    if (dataArray == null) {
      return bool;
    }
    if (this.mHttpConnection == null) {
      this.mFuture = Executors.newSingleThreadExecutor().submit(new Callable()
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
              if ((!netStatus.equalsIgnoreCase("cmwap")) && (!netStatus.equalsIgnoreCase("3gwap")) && (!netStatus.equalsIgnoreCase("uniwap")))
              {
                if (netStatus.equalsIgnoreCase("ctwap"))
                {
                  Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HttpClientUtil.mCTProxyHost, HttpClientUtil.mProxyPort));
                  PostHttpRequest.this.mHttpConnection = ((HttpURLConnection)url.openConnection(proxy));
                }
              }
              else
              {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HttpClientUtil.mProxyHost, HttpClientUtil.mProxyPort));
                PostHttpRequest.this.mHttpConnection = ((HttpURLConnection)url.openConnection(proxy));
              }
            }
            if (PostHttpRequest.this.mHttpConnection == null) {
              PostHttpRequest.this.mHttpConnection = ((HttpURLConnection)url.openConnection());
            }
            PostHttpRequest.this.mHttpConnection.setDoOutput(true);
            PostHttpRequest.this.mHttpConnection.setDoInput(true);
            PostHttpRequest.this.mHttpConnection.setUseCaches(false);
            PostHttpRequest.this.mHttpConnection.addRequestProperty("User-Agent", "AssistantDownloader");
            PostHttpRequest.this.mHttpConnection.addRequestProperty("Content-Type", "application/octet-stream");
            PostHttpRequest.this.mHttpConnection.setConnectTimeout(30000);
            PostHttpRequest.this.mHttpConnection.setReadTimeout(30000);
            outputStream = PostHttpRequest.this.mHttpConnection.getOutputStream();
            outputStream.write(dataArray);
            outputStream.flush();
            inputStream = PostHttpRequest.this.mHttpConnection.getInputStream();
            if (PostHttpRequest.this.mHttpConnection.getResponseCode() == 200)
            {
              if (inputStream != null)
              {
                byte[] response = BaseUtils.toByteArray(inputStream);
                if ((response != null) && (response.length > 4)) {
                  PostHttpRequest.this.onFinished(dataArray, response, 0);
                } else {
                  PostHttpRequest.this.onFinished(dataArray, null, 701);
                }
              }
              else
              {
                PostHttpRequest.this.onFinished(dataArray, null, 701);
              }
            }
            else
            {
              PostHttpRequest.this.onFinished(dataArray, null, 701);
            }
          }
          catch (MalformedURLException localMalformedURLException)
          {
            localMalformedURLException.printStackTrace();
            PostHttpRequest.this.onFinished(dataArray, null, 700);
          }
          catch (ConnectException localConnectException)
          {
            localConnectException.printStackTrace();
            PostHttpRequest.this.onFinished(dataArray, null, 1);
          }
          catch (SocketTimeoutException localSocketTimeoutException)
          {
            localSocketTimeoutException.printStackTrace();
            PostHttpRequest.this.onFinished(dataArray, null, 602);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
            PostHttpRequest.this.onFinished(dataArray, null, 604);
          }
          finally
          {
            if (inputStream != null) {
              try
              {
                inputStream.close();
              }
              catch (Exception localException1)
              {
                localException1.printStackTrace();
              }
            }
            if (outputStream != null) {
              try
              {
                outputStream.close();
              }
              catch (Exception localException2)
              {
                localException2.printStackTrace();
              }
            }
            if (PostHttpRequest.this.mHttpConnection != null)
            {
              PostHttpRequest.this.mHttpConnection.disconnect();
              PostHttpRequest.this.mHttpConnection = null;
            }
          }
          return successCode;
        }
      });
    }
    return bool;
  }
  
  public synchronized void cancleRequest()
  {
    if (this.mFuture != null)
    {
      boolean bool = this.mFuture.isCancelled();
      if ((!bool) && (!this.mFuture.isDone())) {
        this.mFuture.cancel(true);
      }
    }
    this.mFuture = null;
    if (this.mHttpConnection != null)
    {
      this.mHttpConnection.disconnect();
      this.mHttpConnection = null;
    }
  }
}
