/*
 * Sets up the shared ImageLoader once at process start, before any activity can call displayImage.
 * Its downloader overrides only the network path: each URI is rewritten with NetUtil.serverUrl
 * before download. Caching and decoding stay at the library defaults.
 */
package com.mz.zhaiyong;

import java.io.IOException;
import java.io.InputStream;

import android.app.Application;

import com.mz.zhaiyong.http.NetUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 应用入口：初始化图片加载，图片地址和请求一样经过 NetUtil.serverUrl
 */
public class ZyApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(NetUtil.serverUrl(imageUri), extra);
					}
				}).build());
	}
}
