/*
 * Records EventHandler calls from any thread and replays them later on the thread that calls
 * dispatchTo. Each on* method packs its arguments into an Object[] whose first element is a type
 * code from 0 to 13. It appends that array to a Vector under the Vector's lock. dispatchTo removes
 * entries oldest first and calls the matching method on the handler it is given, so the codes in
 * the on* methods and in its switch must stay paired.
 */
package unnamed;

import java.util.Vector;

/*
 * Provides event queuing and dispatching between threads
 */

public final class EventQueue
    implements EventHandler
{

    /**
     * FIFO of packed events; every access synchronizes on this Vector itself.
     */
    private Vector events;

    public EventQueue()
    {
        events = new Vector();
    }

    public final void onTaggedText(int taggedtextid, int x, String taggedtext)
    {
        // Ints are boxed as Integer because a Vector holds only objects; dispatchTo unboxes them
        // from the same array positions.
        enqueue(new Object[] {
            new Integer(0), new Integer(taggedtextid), new Integer(x), taggedtext
        });
    }

    public final void onIndexedText(int indexedtextcount, int indexedtextid, String indexedtext)
    {
        enqueue(new Object[] {
            new Integer(1), new Integer(indexedtextcount), new Integer(indexedtextid), indexedtext
        });
    }

    public final void onCode(int code)
    {
        enqueue(new Object[] {
            new Integer(2), new Integer(code)
        });
    }

    /**
     * The FrameTable is queued as a reference, so changes made to it before dispatch are seen by
     * the handler.
     */
    public final void onEntry(int assetid, FrameTable assets, String assetname, int assetlen)
    {
        enqueue(new Object[] {
            new Integer(3), new Integer(assetid), assets, assetname, new Integer(assetlen)
        });
    }

    public final void onFlag(int flag)
    {
        enqueue(new Object[] {
            new Integer(4), new Integer(flag)
        });
    }

    public final void onNamedText(int namedtextid, String namedtext)
    {
        enqueue(new Object[] {
            new Integer(5), new Integer(namedtextid), namedtext
        });
    }

    public final void onPairInts(int offset, int count)
    {
        enqueue(new Object[] {
            new Integer(6), new Integer(offset), new Integer(count)
        });
    }

    public final void onRangeInts(int i, int j)
    {
        enqueue(new Object[] {
            new Integer(7), new Integer(i), new Integer(j)
        });
    }

    public final void onTick(int l)
    {
        enqueue(new Object[] {
            new Integer(8), new Integer(l)
        });
    }

    public final void onNamedList(int namedlistid, String slist[])
    {
        enqueue(new Object[] {
            new Integer(9), new Integer(namedlistid), slist
        });
    }

    public final void onAlert(int alert)
    {
        enqueue(new Object[] {
            new Integer(10), new Integer(alert)
        });
    }

    public final void onNamedPair(int npairid, String n1, String n2)
    {
        enqueue(new Object[] {
            new Integer(11), new Integer(npairid), n1, n2
        });
    }

    public final void onNamedValue(int namedvalueid, String namedvalue, int namedvaluetype)
    {
        enqueue(new Object[] {
            new Integer(12), new Integer(namedvalueid), namedvalue, new Integer(namedvaluetype)
        });
    }

    public final void onMessage(String message)
    {
        enqueue(new Object[] {
            new Integer(13), message
        });
    }

    /**
     * The parameter shadows the field, so the queue itself is reached as this.events.
     */
    public final void dispatchTo(EventHandler events)
    {
        // Starting at -1 matches no case, so the first pass only fetches the first event; an empty
        // queue returns at once.
        int eventType = -1;
        Object evt[] = null;
        do
        {
            switch(eventType)
            {
            case 0:
                events.onTaggedText(((Integer)evt[1]).intValue(), ((Integer)evt[2]).intValue(), (String)evt[3]);
                break;

            case 1:
                events.onIndexedText(((Integer)evt[1]).intValue(), ((Integer)evt[2]).intValue(), (String)evt[3]);
                break;

            case 2:
                events.onCode(((Integer)evt[1]).intValue());
                break;

            case 3:
                events.onEntry(((Integer)evt[1]).intValue(), (FrameTable)evt[2], (String)evt[3], ((Integer)evt[4]).intValue());
                break;

            case 4:
                events.onFlag(((Integer)evt[1]).intValue());
                break;

            case 5:
                events.onNamedText(((Integer)evt[1]).intValue(), (String)evt[2]);
                break;

            case 6:
                events.onPairInts(((Integer)evt[1]).intValue(), ((Integer)evt[2]).intValue());
                break;

            case 7:
                events.onRangeInts(((Integer)evt[1]).intValue(), ((Integer)evt[2]).intValue());
                break;

            case 8:
                events.onTick(((Integer)evt[1]).intValue());
                break;

            case 9:
                events.onNamedList(((Integer)evt[1]).intValue(), (String[])evt[2]);
                break;

            case 10:
                events.onAlert(((Integer)evt[1]).intValue());
                break;

            case 11:
                events.onNamedPair(((Integer)evt[1]).intValue(), (String)evt[2], (String)evt[3]);
                break;

            case 12:
                events.onNamedValue(((Integer)evt[1]).intValue(), (String)evt[2], ((Integer)evt[3]).intValue());
                break;

            case 13:
                events.onMessage((String)evt[1]);
                break;
            }
            // The lock covers only the removal, not the handler call, so a handler may enqueue
            // further events. Those are delivered in this same call, since the loop runs until the
            // queue is empty.
            synchronized(this.events)
            {
                if(this.events.size() > 0)
                {
                    evt = (Object[])this.events.elementAt(0);
                    this.events.removeElementAt(0);
                    eventType = ((Integer)evt[0]).intValue();
                } else
                {
                    eventType = -1;
                }
            }
        } while(eventType != -1);
    }

    private void enqueue(Object event)
    {
        synchronized(events)
        {
            events.addElement(event);
        }
    }

    /**
     * True when every bit of flag is set in value. Flag 0x6 with value 0x7 gives 0x6, which is
     * true; with value 0x5 it gives 0x4, which is false. A flag of 0 is always true.
     */
    public static boolean isFlagSet(int flag, int value)
    {
        return (flag & value) == flag;
    }
}
