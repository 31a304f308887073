/*
 * Serializes network and store requests onto one background worker thread, which starts in the
 * constructor. Each queue method appends a task type, a listener, a string payload and a fresh
 * sequence id to four parallel vectors under the object lock, then notifies. run takes the head of
 * all four, splits the '|'-joined payload back into fields, calls an AnimatedSprite static helper
 * and reports the outcome to that task's listener. Before most tasks the worker tries the nickname
 * lookup until one succeeds. Once stop is requested, no further callbacks are delivered.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public final class TaskQueue implements Runnable {
    // Parallel queues: task type, listener, payload and sequence id
    private Vector taskTypes = new Vector();
    private Vector listeners = new Vector();
    private Vector taskData = new Vector();
    private Vector taskSeqIds = new Vector();
    /**
     * Task types are compared by reference in run, which works because every queue method adds
     * these exact shared instances.
     */
    private static final Integer TASK_LOAD_ARCHIVE = new Integer(-1);
    private static final Integer TASK_NICKNAME = new Integer(-2);

    static {
        // task code -3 is allocated but never used
        new Integer(-3);
    }

    private static final Integer TASK_TYPE_LOOKUP = new Integer(-4);
    private static final Integer TASK_RECOMMEND = new Integer(-5);
    private static final Integer TASK_OP3 = new Integer(-6);
    private static final Integer TASK_OP2 = new Integer(-7);
    private static final Integer TASK_OP = new Integer(-8);
    /**
     * volatile so the worker sees stop() without taking the lock; it is checked after each wait
     * and before every callback.
     */
    private volatile boolean stopRequested = false;
    /**
     * Static, so after any queue reports the nickname, ensureNickname does nothing for the rest of
     * the process; TASK_NICKNAME fetches still run and also set it.
     */
    private static boolean nicknameSent = false;
    /**
     * Static counter shared by all queues and incremented under the queue's lock, so the first
     * task gets id 1.
     */
    private static int requestSeq = 0;
    
    
    public final synchronized void queueRecommendList(TaskListener listener) {
        taskTypes.addElement(TASK_RECOMMEND);
        listeners.addElement(listener);
        taskData.addElement((Object)null);
        // Recommend tasks carry no payload; the null keeps the four vectors the same length, since
        // run reads index 0 of each together.
        taskSeqIds.addElement(new Integer(++requestSeq));
        // Wakes the worker if it is blocked in wait inside run.
        this.notify();
    }

    public final synchronized void queueNicknameFetch(TaskListener listener) {
        taskTypes.addElement(TASK_NICKNAME);
        listeners.addElement(listener);
        taskData.addElement(null);
        taskSeqIds.addElement(new Integer(++requestSeq));
        this.notify();
    }
    
    public final synchronized void queueDataLoad(String name, int version, TaskListener listener) {
        taskTypes.addElement(TASK_LOAD_ARCHIVE);
        listeners.addElement(listener);
        // Payload is name, '|' and version, and run splits it at the first '|': "stage|3" gives
        // name "stage" and version 3.
        taskData.addElement(new StringBuffer().append(name).append("|").append(String.valueOf(version)).toString());
        taskSeqIds.addElement(new Integer(++requestSeq));
        this.notify();
    }
    
    public final synchronized void queueTextPair(String str1, String str2, TaskListener listener) {
        taskTypes.addElement(TASK_OP3);
        listeners.addElement(listener);
        String payload = str1;
        // With str2 null the payload is str1 alone; run splits at the last '|', so "bob" plus "pw"
        // gives "bob|pw".
        if (str2 != null) payload = new StringBuffer().append(str1).append("|").append(str2).toString();
        taskData.addElement(payload);
        taskSeqIds.addElement(new Integer(++requestSeq));
        this.notify();
    }
    
    public final synchronized int queueAccountOp(int key, String value, TaskListener listener) {
        taskTypes.addElement(TASK_OP);
        listeners.addElement(listener);
        // run splits at the first two '|', so key 5 with value "a|b" is read back as value "a" and
        // extra "b".
        String payload = new StringBuffer().append(String.valueOf(key)).append("|").append(value).toString();
        taskData.addElement(payload);
        taskSeqIds.addElement(new Integer(++requestSeq));
        this.notify();
        // Returns the id just given to this task so the caller can match the later onAccountOk.
        return requestSeq;
    }
    
    public final void stop() {
        // The flag must be set before notify: the worker rechecks it right after wait returns, and
        // a wake-up seen with the flag still false would just send it back to waiting.
        this.stopRequested = true;
        synchronized (this) {
            this.notify();
        }
    }
    
    /**
     * Reports the stored nickname to the listener of the task about to run, at most once per
     * process, through onNickname without a sequence id.
     */
    private void ensureNickname(TaskListener listener) {
        if (!nicknameSent) {
            StringBuffer sb = new StringBuffer();
            int i = AnimatedSprite.lookupUserProp("nickname", sb);
            // A non-positive result or a pending stop leaves nicknameSent false, so the next task
            // tries again.
            if (!stopRequested && i > 0) {
                listener.onNickname(sb.toString());
                nicknameSent = true;
            }
        }
    }
    
    public final synchronized void queueLookup(int key, String name, TaskListener listener) {
        taskTypes.addElement(TASK_TYPE_LOOKUP);
        listeners.addElement(listener);
        String value = Integer.toString(key);
        // Key 42 with name "boss" gives "42|boss"; with a null name the payload is just "42".
        if (name != null) value = new StringBuffer().append(value).append("|").append(name).toString();
        taskData.addElement(value);
        taskSeqIds.addElement(new Integer(++requestSeq));
        this.notify();
    }
    
    public final synchronized int queueScoreSubmit(int key, String value1, String value2, TaskListener listener) {
        taskTypes.addElement(TASK_OP2);
        listeners.addElement(listener);
        String payload = new StringBuffer().append(String.valueOf(key)).append("|").append(value1).toString();
        // Key 7 with "Bob" and "x" gives "7|Bob|x"; with value2 null it gives "7|Bob".
        if (value2 != null) payload = new StringBuffer().append(payload).append("|").append(value2).toString();
        taskData.addElement(payload);
        taskSeqIds.addElement(new Integer(++requestSeq));
        this.notify();
        return requestSeq;
    }
    
    /**
     * Blocks until a task or a stop arrives. Each task is removed under the lock but handled
     * outside it, so callers can keep queueing while a slow network call runs.
     */
    public final void run() {
        while (!this.stopRequested) {
            Integer type;
            TaskListener listener;
            String data;
            int seqId;
            synchronized (this) {
                while (taskTypes.size() == 0) {
                    try { this.wait(); } catch (InterruptedException e) {}
                    // Returns at once on stop, leaving any tasks still queued unprocessed.
                    if (this.stopRequested) return;
                }
                type = ((Integer)taskTypes.elementAt(0));
                listener = ((TaskListener)listeners.elementAt(0));
                data = ((String)taskData.elementAt(0));
                seqId = ((Integer)taskSeqIds.elementAt(0)).intValue();
                // All four heads are removed together so the parallel vectors stay aligned.
                taskTypes.removeElementAt(0);
                listeners.removeElementAt(0);
                taskData.removeElementAt(0);
                taskSeqIds.removeElementAt(0);
            }
            
            if (type != TASK_LOAD_ARCHIVE) {
                if (type == TASK_NICKNAME) {
                    StringBuffer sb = new StringBuffer();
                    int result = AnimatedSprite.lookupUserProp("nickname", sb);
                    // Callbacks are suppressed once stop is requested, here and in every other
                    // branch.
                    if (!this.stopRequested) {
                        if (result > 0) {
                            listener.onNicknameReady(seqId, sb.toString());
                            nicknameSent = true;
                        } else {
                            listener.onNicknameFailed(seqId, result);
                        }
                    }
                } else if (type == TASK_RECOMMEND) {
                    HttpConnection connection = null;
                    String[] result = null;
                    ensureNickname(listener);
                    DataOutputStream dos = null;
                    DataInputStream dis = null;
                    
                    try {
                        connection = AnimatedSprite.openEntryPoint();
                        dos = AnimatedSprite.openRequest(connection, 1);
                        dos.writeUTF("M7RecommendGame");
                        dis = AnimatedSprite.openResponse(connection);
                        // A first int of 0 or less leaves result null and reports failure;
                        // otherwise the second int is the entry count, so 1 then 3 reads three UTF
                        // strings.
                        int count = dis.readInt();
                        if (count > 0) {
                            int resultType = dis.readInt();
                            if (resultType < 0) {
                                // A negative count is turned into an IOException so the catch
                                // below nulls result and the listener gets onRecommendFailed.
                                throw new IOException();
                            }
                            Vector entries = new Vector();
                            for (int j = 0; j < resultType; j++) {
                                entries.addElement(dis.readUTF());
                            }
                            result = new String[entries.size()];
                            entries.copyInto(result);
                        }
                    } catch (Exception ex) {
                        // Any exception from opening, writing or reading leads to
                        // onRecommendFailed.
                        result = null;
                    } finally {
                        // Each close has its own catch, so a failing stream close still lets the
                        // rest, and the connection, be closed.
                        if (dos != null) try { dos.close(); } catch (IOException e) {}
                        if (dis != null) try { dis.close(); } catch (IOException e) {}
                        if (connection != null) try { connection.close(); } catch (IOException e) {}
                    }
                    
                    if (!this.stopRequested) {
                        if (result == null) {
                            listener.onRecommendFailed(seqId);
                        } else {
                            listener.onRecommendList(seqId, result);
                        }
                    }
                } else if (type == TASK_TYPE_LOOKUP) {
                    int id = -1;
                    String info = null;
                    ensureNickname(listener);
                    // queueLookup appends the name after '|' only when it is non-null, so a null
                    // name takes the path without '|'.
                    int sepIdx = data.indexOf("|");
                    if (sepIdx != -1) {
                        id = Integer.parseInt(data.substring(0, sepIdx));
                        info = data.substring(sepIdx + 1);
                    } else {
                        id = Integer.parseInt(data);
                    }
                    int result = AnimatedSprite.rateGame(id, info);
                    if (!this.stopRequested) {
                        // Only a positive rateGame result counts as success, and the listener gets
                        // back the parsed id.
                        if (result > 0) {
                            listener.onLookupOk(seqId, id);
                        } else {
                            listener.onLookupFailed(seqId);
                        }
                    }
                } else if (type == TASK_OP2) {
                    ensureNickname(listener);
                    StringBuffer sb = new StringBuffer();
                    // "7|Bob|x" splits into key 7, val "Bob" and extra "x"; "7|Bob" leaves sep2 at
                    // -1 and extra null.
                    int sep1 = data.indexOf("|");
                    int sep2 = data.indexOf("|", sep1 + 1);
                    int key = Integer.parseInt(data.substring(0, sep1));
                    String extra = null;
                    String val = null;
                    if (sep2 != -1) {
                        val = data.substring(sep1 + 1, sep2);
                        extra = data.substring(sep2 + 1);
                    } else {
                        val = data.substring(sep1 + 1);
                    }
                    int result = AnimatedSprite.addHighScore(key, val, extra, sb);
                    if (!this.stopRequested) {
                        // Zero counts as success here, unlike the branches that need a positive
                        // result; the helper's result is passed on with the buffer's text.
                        if (result >= 0) {
                            listener.onScoreSubmitOk(seqId, result, sb.toString());
                        } else {
                            listener.onScoreSubmitFailed(seqId);
                        }
                    }
                } else if (type == TASK_OP) {
                    // Parsed exactly like TASK_OP2, but only success reaches the listener: a
                    // negative result produces no callback at all.
                    ensureNickname(listener);
                    StringBuffer sb = new StringBuffer();
                    int sep1 = data.indexOf("|");
                    int sep2 = data.indexOf("|", sep1 + 1);
                    int key = Integer.parseInt(data.substring(0, sep1));
                    String extra = null;
                    String val = null;
                    if (sep2 != -1) {
                        val = data.substring(sep1 + 1, sep2);
                        extra = data.substring(sep2 + 1);
                    } else {
                        val = data.substring(sep1 + 1);
                    }
                    int result = AnimatedSprite.addHighScore(key, val, extra, sb);
                    if (!this.stopRequested && result >= 0) {
                        listener.onAccountOk(seqId, result, sb.toString());
                    }
                } else if (type == TASK_OP3) {
                    // Splits at the last '|': "bob|pw" gives "bob" and "pw", "a|b|c" gives "a|b"
                    // and "c", and no '|' leaves val2 null. This branch does not call
                    // ensureNickname.
                    int pipe = data.lastIndexOf('|');
                    String val2 = null;
                    String val1;
                    if (pipe >= 0) {
                        val1 = data.substring(0, pipe);
                        val2 = data.substring(pipe + 1);
                    } else {
                        val1 = data;
                    }
                    StringBuffer sb = new StringBuffer();
                    int result = AnimatedSprite.registerUser(val1, val2, sb);
                    if (!this.stopRequested) {
                        String payload = sb.toString();
                        if (result > 0) {
                            // Success returns val1 with the buffer text; failure returns the
                            // buffer text with the helper's code.
                            listener.onTextPairOk(seqId, val1, payload);
                        } else {
                            listener.onTextPairFail(seqId, payload, result);
                        }
                    }
                }
            } else {
                ensureNickname(listener);
                // "stage|3" gives name "stage" and version 3.
                int pipe = data.indexOf("|");
                String name = data.substring(0, pipe);
                int version = Integer.parseInt(data.substring(pipe + 1));
                DataInputStream dis = AnimatedSprite.getHighScores(version, 10, name);
                if (dis != null) {
                    // A fresh AnimatedSprite with every constructor flag false serves as the
                    // container that readEntries fills from the stream.
                    AnimatedSprite archive = new AnimatedSprite(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
                    int result = archive.readEntries(dis);
                    if (result > -1 && !this.stopRequested) {
                        listener.onDataLoaded(seqId, archive, name, version);
                        // continue skips the failure report below; a null stream, a negative
                        // readEntries result or a stop falls through to it.
                        continue;
                    }
                }
                if (!this.stopRequested) {
                    listener.onLoadFailed(seqId);
                }
            }
            
        }
        if (this.stopRequested) {}
    }
    
    public TaskQueue() {
        // The worker starts as soon as the queue is built, so tasks can be queued straight after
        // construction.
        new Thread(this).start();
    }
}
