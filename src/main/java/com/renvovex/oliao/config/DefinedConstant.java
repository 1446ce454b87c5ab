package com.renvovex.oliao.config;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 全局常量
 */
public class DefinedConstant {

	/**
	 * 服务器地址（以"/"结尾），头像地址为 BASE_URL + 头像路径；默认本机，可用 -Doliao.base_url 指定，测试与启动时直接赋值
	 */
	public static String BASE_URL = System.getProperty("oliao.base_url", "http://127.0.0.1:8080/");

	/**
	 * 配置文件 oliao.properties 所在的文件夹：应用私有目录，由 ApplicationContext.onCreate 设置
	 */
	public static String SDCARD_URL;

	/**
	 * Universal Image Loader 加载 drawable 资源的前缀，后接资源id
	 */
	public static final String Draw_Image_URL = "drawable://";

	/**
	 * 图片显示参数
	 */
	public static DisplayImageOptions myimage_options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
}
