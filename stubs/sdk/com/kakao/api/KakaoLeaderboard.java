/* Stand-in for the Kakao game SDK's leaderboard service (not rebuilt): each call answers from its
 * own arguments. */
package com.kakao.api;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing is sent or stored, so scores, messages and hearts never reach Kakao's servers as they do
 * with the real service. The data and params byte arrays are ignored.
 */
public class KakaoLeaderboard {
	private static final KakaoLeaderboard instance = new KakaoLeaderboard();

	public static KakaoLeaderboard getInstance() {
		return instance;
	}

	public void sendInviteMessage(Context context, KakaoResponseHandler handler, String to, boolean complete,
			String type, List<Map<String, String>> attachments) {
		KakaoResponseHandler.answer(handler, "sendInviteMessage", "to", to, "type", type);
	}

	public void deleteMe(KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "deleteMe");
	}

	public void updateMe(KakaoResponseHandler handler, int score, int exp, byte[] data, byte[] params) {
		KakaoResponseHandler.answer(handler, "updateMe", "score", score, "exp", exp);
	}

	public void updateResult(KakaoResponseHandler handler, String category, int score, int exp, byte[] data,
			byte[] params) {
		KakaoResponseHandler.answer(handler, "updateResult", "category", category, "score", score, "exp", exp);
	}

	public void updateResults(KakaoResponseHandler handler, HashMap<String, Integer> scores, int exp, byte[] data,
			byte[] params) {
		KakaoResponseHandler.answer(handler, "updateResults", "scores", scores.size(), "exp", exp);
	}

	public void loadLeaderboard(KakaoResponseHandler handler, String category) {
		KakaoResponseHandler.answer(handler, "loadLeaderboard", "category", category);
	}

	public void loadGameMe(KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "loadGameMe");
	}

	public void loadGamefriends(KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "loadGamefriends");
	}

	public void loadMessages(KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "loadMessages");
	}

	public void loadGameInfo(KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "loadGameInfo");
	}

	public void sendGameMessage(Context context, KakaoResponseHandler handler, String to, boolean flag, String path,
			String text, int score, byte[] image, List<Map<String, String>> appUrls) {
		KakaoResponseHandler.answer(handler, "sendGameMessage", "to", to, "text", text, "score", score);
	}

	public void acceptAllMessages(KakaoResponseHandler handler) {
		KakaoResponseHandler.answer(handler, "acceptAllMessages");
	}

	public void blockMessage(KakaoResponseHandler handler, boolean block) {
		KakaoResponseHandler.answer(handler, "blockMessage", "block", block);
	}

	public void acceptMessage(KakaoResponseHandler handler, String messageId) {
		KakaoResponseHandler.answer(handler, "acceptMessage", "message_id", messageId);
	}

	public void useHeart(KakaoResponseHandler handler, int direction) {
		KakaoResponseHandler.answer(handler, "useHeart", "direction", direction);
	}
}
