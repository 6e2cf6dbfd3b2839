/*
 * Holds one list per ad role and fills each from a channel name by reflection, so callers reach
 * channel classes only through the interfaces. init must run before any getter, because each
 * getter returns the first entry of its list and throws IndexOutOfBoundsException while that list
 * is empty. A later init call appends new entries behind the first ones, and the getters keep
 * returning the first ones.
 */
package com.jaltelix.qysdk.ad;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AdHelper {

	/**
	 * Static state shared by the whole process. Each list gains one entry per init call, and that
	 * entry is null when reflection fails.
	 */
	private static ArrayList<IADSDKHolder> sdkHolders = new ArrayList();
	private static ArrayList<IBannerManager> bannerManagers = new ArrayList();
	private static ArrayList<IRewardVideoManager> rewardVideoManagers = new ArrayList();
	private static ArrayList<IInteractionManager> interactionManagers = new ArrayList();
	private static ArrayList<INativeInteractionManager> nativeInteractionManagers = new ArrayList();

	public static IBannerManager getBannerMgr(){
		return bannerManagers.get(0);
	}
	public static IInteractionManager getInteractionMgr(){
		return interactionManagers.get(0);
	}
	public static INativeInteractionManager getNativeInteractionMgr(){
		return nativeInteractionManagers.get(0);
	}
	public static IRewardVideoManager getRewardVideoMgr(){
		return rewardVideoManagers.get(0);
	}
	public static IADSDKHolder getSDKHolder(){
		return sdkHolders.get(0);
	}

	//关联渠道读取对应类
	public static void init(String channel){
		// For channel "mi" this loads com.jaltelix.qysdk.mi.SDKHolder. Each named class needs a
		// public no-arg constructor.
		registerSdkHolder((IADSDKHolder)instanceByReflect("com.jaltelix.qysdk." + channel + ".SDKHolder"));
		registerBannerManager((IBannerManager)instanceByReflect("com.jaltelix.qysdk." + channel + ".BannerManager"));
		registerRewardVideoManager((IRewardVideoManager)instanceByReflect("com.jaltelix.qysdk." + channel + ".RewardVideoManagers"));
		registerInteractionManager((IInteractionManager)instanceByReflect("com.jaltelix.qysdk." + channel + ".InteractionManager"));
		registerNativeInteractionManager((INativeInteractionManager)instanceByReflect("com.jaltelix.qysdk." + channel + ".NativeInteractionManager"));
	}

	/**
	 * Instantiates the class through its no-arg constructor. Any failure, such as a missing class
	 * or a throwing constructor, is printed and yields null. init registers that null like an
	 * instance, so the matching getter returns null. A class of the wrong type passes here and
	 * fails the cast in init.
	 */
	private static Object instanceByReflect(String className){
		Object object = null;
		try {
			object = Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	private static int registerBannerManager(IBannerManager manager)
	{
		bannerManagers.add(manager);
		// The new index is 0 after the first init; init ignores the returned value.
		return bannerManagers.size() - 1;
	}
	private static int registerInteractionManager(IInteractionManager manager)
	{
		interactionManagers.add(manager);
		return interactionManagers.size() - 1;
	}
	private static int registerNativeInteractionManager(INativeInteractionManager manager)
	{
		nativeInteractionManagers.add(manager);
		return nativeInteractionManagers.size() - 1;
	}
	private static int registerRewardVideoManager(IRewardVideoManager manager)
	{
		rewardVideoManagers.add(manager);
		return rewardVideoManagers.size() - 1;
	}
	private static int registerSdkHolder(IADSDKHolder holder)
	{
		sdkHolders.add(holder);
		return sdkHolders.size() - 1;
	}

	/**
	 * Each call uses a new helper. Passing anew as true shows the consent popup even after
	 * acceptance was stored.
	 */
	public static void showPrivacyPolicy(Context context, FrameLayout frameLayout, Boolean anew) {
		(new PrivacyPolicyHelper()).show(context, frameLayout, anew);
	}


}
