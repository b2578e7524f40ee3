/*
 * Process-wide cache of friends the user has liked, used by LikeManager for the local step of a
 * like check. addAdmirer records a liked friend under its id, together with whether they like
 * back. confirmAdmirerId later compares the server's answer with that record to spot a newly
 * mutual like. Entries are held by soft references, so memory pressure may clear them.
 * stopLocalCheck empties and drops the map and forgets the singleton.
 */
package com.valvaria.yese.ui.util.loveframework;

import android.content.Context;
import android.util.Log;

import com.valvaria.yese.model.FriendInfoModel;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 操作本地喜欢匹配集合的检查类
 * 
 */
public class AdmirerManager implements LocalCheckable<FriendInfoModel> {
	private static final String TAG = AdmirerManager.class.getSimpleName();
	/** 确保唯一 */
	private static volatile AdmirerManager instance;
	// 用缓存，不用保存，喜欢匹配集合对象
	// 键值id，映射匹配信息
	private Map<String, SoftReference<MatchInfo>> admirerCache = null;

	private AdmirerManager(Context context) {
		admirerCache = new HashMap<String, SoftReference<MatchInfo>>();
	}

	/**
	 * 外部调用获取Manager对象方法
	 * 
	 * @param context
	 * @return
	 */
	public static AdmirerManager getInstance(Context context) {
		// Double-checked creation; the volatile field makes the new instance visible to other
		// threads.
		if (instance == null) {
			synchronized (AdmirerManager.class) {
				if (instance == null) {
					instance = new AdmirerManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 通过id看看时候匹配，是否应该发送成功通知
	 * 
	 * @param id
	 * @param beFaved
	 *            对方是否喜欢我
	 * @return LIKE_EACHOTHER表示新的互相喜欢，SIGLE_LIKE表示已在缓存中，UNLIKE表示不在缓存中
	 */
	public ResultType checkAdmirerId(String id, boolean beFaved) {
		synchronized (admirerCache) {
			if (admirerCache.containsKey(id)) {
				// 如果已经存在key值，需要确认点赞信息是否不同步过
				SoftReference<MatchInfo> matchInfoSoft = admirerCache.get(id);
				if (matchInfoSoft != null) {
					// A cleared soft reference yields null and falls through to SIGLE_LIKE.
					MatchInfo matchInfo = matchInfoSoft.get();
					// Only a change from false to true counts. A record with beFaved false,
					// checked with true, returns LIKE_EACHOTHER and is replaced by one with true,
					// so the same call again returns SIGLE_LIKE.
					if (matchInfo != null
							&& matchInfo.beFaved != beFaved
							&& beFaved) {
						// 存储新的匹配，覆盖原有记录
						admirerCache.put(id, new SoftReference<MatchInfo>(
								new MatchInfo(matchInfo.friend, true)));
						return ResultType.LIKE_EACHOTHER;
					}
					return ResultType.SIGLE_LIKE;
				}
			}
		}
		return ResultType.UNLIKE;
	}

	/**
	 * 添加访客到本地检查
	 * 
	 * @param friend
	 * @return UNLIKE表示我不喜欢，未添加；否则根据对方是否喜欢返回LIKE_EACHOTHER或SIGLE_LIKE
	 */
	public ResultType addAdmirer(FriendInfoModel friend) {
		synchronized (admirerCache) {
			// "0" in i_faved means liked, as LikeFlowService sets it; any other value, including
			// null, is not cached.
			boolean iLike = "0".equals(friend.getI_faved());
			if (!iLike) {
				return ResultType.UNLIKE;
			}
			boolean beFaved = "0".equals(friend.getIs_faved());
			// A repeated id overwrites the earlier record.
			admirerCache.put(friend.getId(),
					new SoftReference<MatchInfo>(new MatchInfo(friend, beFaved)));
			Log.v(TAG, "Cache pool size: " + admirerCache.size());
			return beFaved ? ResultType.LIKE_EACHOTHER : ResultType.SIGLE_LIKE;
		}
	}

	/**
	 * 清空缓存池的操作
	 */
	public void clearCache() {
		if (admirerCache != null) {
			admirerCache.clear();
			admirerCache = null;
		}
	}

	/**
	 * 关闭manager
	 */
	public void shutDown() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 内部匹配信息类。
	 */
	private class MatchInfo {
		public FriendInfoModel friend;
		public boolean beFaved;

		public MatchInfo(FriendInfoModel friend, boolean beFaved) {
			this.friend = friend;
			this.beFaved = beFaved;
		}
	}

	@Override
	public ResultType localCheck(FriendInfoModel t) {
		return addAdmirer(t);
	}

	@Override
	public void stopLocalCheck() {
		clearCache();
		shutDown();
	}

	@Override
	public ResultType confirmAdmirerId(FriendInfoModel friendData) {
		// Uses is_faved from the model, which a like's network answer has set.
		return checkAdmirerId(friendData.getId(),
				"0".equals(friendData.getIs_faved()));
	}
}
