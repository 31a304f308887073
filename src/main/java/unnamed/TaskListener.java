/*
 * Callbacks that a TaskQueue worker thread invokes with the results of queued requests. All but
 * onNickname receive the sequence id assigned when the task was queued, so callers can match
 * replies to requests. They run on the queue's thread, not on the caller's.
 */
package unnamed;

public interface TaskListener {
    void onNicknameReady(int seqId, String nickname);
    void onLookupOk(int seqId, int key);
    void onScoreSubmitOk(int seqId, int key, String info);
    void onDataLoaded(int seqId, AnimatedSprite archive, String name, int version);
    void onRecommendList(int seqId, String[] list);
    void onTextPairOk(int seqId, String info, String payload);
    void onAccountOk(int seqId, int key, String val);
    void onNickname(String nickname);
    void onNicknameFailed(int seqId, int result);
    void onLookupFailed(int seqId);
    void onScoreSubmitFailed(int seqId);
    void onLoadFailed(int seqId);
    void onRecommendFailed(int seqId);
    void onTextPairFail(int seqId, String val, int result);
}
