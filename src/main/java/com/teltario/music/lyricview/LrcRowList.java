/*
 * Wraps a list of lyric rows, forwarding each List call to it, and adds helpers that lay the rows
 * out as one text block for display. Reads past the end return fixed defaults instead of throwing.
 * The three-argument constructor pads the front with empty rows, and mEmptyLines then tells
 * getLyrics, getSpanPointList and getInsertLineSize how many leading rows are padding. Per-row
 * line counts arrive through updateMultiLineCount; once the last one is in, running totals are
 * filled in for getRowTotalLineCount.
 */
package com.teltario.music.lyricview;

import android.graphics.Paint;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class LrcRowList implements List<LrcRow> {

    public static String TAG = "LrcRowList";

    private List<LrcRow> mList = null;
    private int mEmptyLines = 0;

    /**
     * The list is held, not copied, so changes made through this wrapper reach the caller's list;
     * getList() is still null here, so clear() does not run.
     */
    public LrcRowList(List<LrcRow> list) {
        if (getList() != null) {
            this.clear();
        }
        setList(list);
    }

    public LrcRowList(List<LrcRow> list, Paint p, int emptylines) {
        if (getList() != null) {
            this.clear();
        }
        mEmptyLines = emptylines;
        setList(list);

        addEmptyRows(emptylines, 0);
    }

    private void setList(List<LrcRow> list) {
        this.mList = list;
    }

    public List<LrcRow> getList() {
        return mList;
    }

    @Override
    public boolean add(LrcRow object) {
        return mList.add(object);
    }

    @Override
    public void add(int location, LrcRow object) {
        mList.add(location, object);
    }

    @Override
    public boolean addAll(Collection<? extends LrcRow> arg0) {
        return mList.addAll(arg0);
    }

    @Override
    public boolean addAll(int arg0, Collection<? extends LrcRow> arg1) {
        return mList.addAll(arg0, arg1);
    }

    @Override
    public void clear() {
        mList.clear();
    }

    @Override
    public boolean contains(Object object) {
        return mList.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> arg0) {
        return mList.containsAll(arg0);
    }

    @Override
    public LrcRow get(int location) {
        return mList.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return mList.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public Iterator<LrcRow> iterator() {
        return mList.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return mList.lastIndexOf(object);
    }

    @Override
    public ListIterator<LrcRow> listIterator() {
        return mList.listIterator();
    }

    @Override
    public ListIterator<LrcRow> listIterator(int location) {
        return mList.listIterator(location);
    }

    @Override
    public LrcRow remove(int location) {
        return mList.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        return mList.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> arg0) {
        return mList.removeAll(arg0);
    }

    @Override
    public boolean retainAll(Collection<?> arg0) {
        return mList.retainAll(arg0);
    }

    @Override
    public LrcRow set(int location, LrcRow object) {
        return mList.set(location, object);
    }

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public List<LrcRow> subList(int start, int end) {
        return mList.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return mList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return mList.toArray(array);
    }

    /**
     * A location past the end is ignored rather than throwing.
     */
    private void setRowLineCount(int location, int lineCount) {
        if (location <= this.size() - 1) {
            this.get(location).lineCount = lineCount;
        }
    }

    private void setRowTotalLineCount(int location, int totalLineCount) {
        if (location <= this.size() - 1) {
            this.get(location).totalLineCount = totalLineCount;
        }
    }

    /**
     * Past the end this reads as "(end)"; the other row getters below return 0 or "" there.
     */
    public String getRowContent(int location) {
        return (location > this.size() - 1) ? "(end)" : this.get(location).content;
    }

    public long getRowTime(int location) {
        return (location > this.size() - 1) ? 0 : this.get(location).time;
    }

    public String getRowStringTime(int location) {
        return (location > this.size() - 1) ? "" : this.get(location).strTime;
    }

    public int getRowLineCount(int location) {
        return (location > this.size() - 1) ? 0 : this.get(location).lineCount;
    }

    public int getRowTotalLineCount(int location) {
        return (location > this.size() - 1) ? 0 : this.get(location).totalLineCount;
    }

    /**
     * Returns characters per time unit: the row's length over the gap to the next row's time, or
     * over its own time for the last row. A row at 1000 with the next at 3000 and text "abcd"
     * gives 2000 / 4 = 500, then 1 / 500 = 0.002.
     */
    public float getAverageRowTime(int location) {

        int length = getRowContent(location).length();

        if (location < size() - 1 && length > 0) {
            // Not the end row but char is larger than zero
            float time = (float) Math
                    .abs(getRowTime(location) - getRowTime(location + 1))
                    / (float) length;
            return 1 / time;
        } else if (location == size() - 1 && length > 0) {
            // The end row (row time is the total time) but char is larger than
            // zero
            float time = (float) getRowTime(location) / (float) length;
            return 1 / time;
        } else {
            // Not add yet or no text, return 0 (no character will be showed)
            return 0;
        }

    }

    /**
     * Each row is inserted at the same location, so they stack there ahead of whatever already sat
     * at that index.
     */
    public void addEmptyRows(final int emptylines, int location) {
        int emptyrows = emptylines;

        while (emptyrows > 0) {
            LrcRow lrcRow = new LrcRow("", 0, "\n", 0, 0);
            this.add(location, lrcRow);
            emptyrows -= 1;
        }

    }

    /**
     * Pass finished as true only with the last row's count, since all totals are then rebuilt from
     * every row's current count.
     */
    public void updateMultiLineCount(boolean finished, int location, int lineCount) {
        int index = location;
        setRowLineCount(index, lineCount);
        if (finished == true) {
            addMultiLineCountToList();
        }
    }

    /**
     * Each row's total is the extra wrapped lines of all rows before it, lineCount - 1 summed over
     * earlier rows with a count of at least 1. Counts 1, 3, 2 give totals 0, 0, 2.
     */
    private void addMultiLineCountToList() {
        int totalLineCount = 0;
        for (int i = 0; i < this.size(); ++i) {
            if (i > 0) {
                int lastLineCount = getRowLineCount(i - 1);
                if (lastLineCount >= 1)
                    totalLineCount += (lastLineCount - 1);
            }
            setRowTotalLineCount(i, totalLineCount);
        }
    }

    // Leading empty rows are joined without a line break
    public StringBuilder getLyrics() {
        StringBuilder contentString = new StringBuilder();

        int emptyrows = mEmptyLines;

        // Rows after the leading padding each end in a newline; afterwards getInsertLineSize
        // newlines are added, and a value of zero or less adds none.
        for (int i = 0; i < this.size(); ++i) {
            String content = getRowContent(i);

            if (emptyrows > 0) {
                contentString.append(content);
            } else {
                contentString.append(content);
                contentString.append("\n");
            }

            emptyrows -= 1;
        }
        int emptylines = getInsertLineSize();
        for (; emptylines > 0; emptylines--) {
            contentString.append("\n");
        }
        return contentString;
    }

    /**
     * Builds the cumulative end offset of each row within the getLyrics text, counting the newline
     * after each non-padding row. With no padding, rows "ab" and "c" give 3 and 5.
     */
    public Vector<Integer> getSpanPointList() {

        Vector<Integer> spanList = new Vector<Integer>();

        int emptyrows = mEmptyLines;
        int spanlength = 0;
        for (int i = 0; i < this.size(); ++i) {
            String content = getRowContent(i);

            if (emptyrows > 0) {
                spanlength += content.length();
            } else {
                spanlength += content.length();
                spanlength += 1;
            }
            emptyrows -= 1;

            spanList.add(spanlength);
        }

        return spanList;
    }

    /**
     * A row with n >= 2 lines adds n entries, and every other row adds one, so there is one entry
     * per displayed line. currentLineIndex always equals the vector's size, so each add appends.
     * The value moves only across multi-line rows and steps back by one after each: counts 1, 3, 1
     * give 0, 0, 1, 2, 2.
     */
    public Vector<Integer> getScrollToList() {

        Vector<Integer> VScrollTo = new Vector<Integer>();

        int currentVScrollTo = 0;
        int currentLineIndex = 0;
        for (int i = 0; i < this.size(); ++i) {
            int lineCount = getRowLineCount(i);
            if (lineCount >= 2) {
                for (; lineCount >= 1; lineCount--) {
                    VScrollTo.add(currentLineIndex, currentVScrollTo);
                    currentVScrollTo += 1;
                    currentLineIndex += 1;
                }
                if (currentVScrollTo > 0) {
                    currentVScrollTo -= 1;
                }
            } else if (lineCount == 1) {
                VScrollTo.add(currentLineIndex, currentVScrollTo);
                currentLineIndex += 1;
            } else {
                VScrollTo.add(currentLineIndex, currentVScrollTo);
                currentLineIndex += 1;
            }

        }

        return VScrollTo;

    }

    /**
     * Starts from mEmptyLines and subtracts one for each trailing row whose content is "" or "\n",
     * stopping at the first row with text. With 3 padding rows and two blank last rows it returns
     * 1; it can go below zero.
     */
    public int getInsertLineSize() {
        int emptylines = mEmptyLines;
        if (this.size() >= 1) {
            int lastNumber = this.size() - 1;
            do {
                if (getRowContent(lastNumber).equals("")
                        || getRowContent(lastNumber).equals("\n")) {
                    emptylines -= 1;
                } else {
                    break;
                }
            } while ((--lastNumber) >= 0);
        }

        return emptylines;
    }

}
