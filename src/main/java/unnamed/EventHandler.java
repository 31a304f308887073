/*
 * Callbacks for fourteen kinds of event, each carrying ints, strings, a string array or a
 * FrameTable. EventQueue implements it to record calls, then replays them in order to another
 * implementation through dispatchTo.
 */
package unnamed;

public abstract interface EventHandler
{
    public abstract void onTaggedText(int taggedtextid, int x, String taggedtext);

    public abstract void onIndexedText(int indexedtextcount, int indexedtextid, String indexedtext);

    public abstract void onCode(int c);

    public abstract void onEntry(int entryid, FrameTable ft, String s1, int i1);

    public abstract void onNamedValue(int namedvalueid, String s, int namedvalue);

    public abstract void onNamedPair(int npairid, String s1, String s2);

    public abstract void onNamedText(int namedtextid, String namedtext);

    public abstract void onNamedList(int namedlistid, String slist[]);

    public abstract void onRangeInts(int i, int j);

    public abstract void onPairInts(int i, int j);

    public abstract void onFlag(int flag);

    public abstract void onTick(int l);

    public abstract void onAlert(int alert);

    public abstract void onMessage(String message);
}
