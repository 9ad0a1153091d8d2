/*
 * Wraps the parsed lyric lines as a List and prefixes blank padding lines so the first lyric can
 * sit at mid-view. It derives what LyricScrollView needs: the full text with one newline per lyric
 * line, cumulative character offsets marking where each line ends in that text, and per-line row
 * offsets once wrapped row counts are known. Each overridden List method delegates to the wrapped
 * list, so changes write through to the list passed in. setLineHeights must receive the last line
 * with lastFlag true before getLineOffset returns measured values.
 */
package com.teltario.music.lyricview;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public final class LyricLineList implements List<LyricLine> {
    public static String TAG = "LrcRowList";
    /**
     * The caller's list itself; the padding inserts go into it.
     */
    private List<LyricLine> lines = null;
    /**
     * Number of padding lines at the head. buildText and getLineOffsets treat the first this many
     * lines as padding.
     */
    private int leadingPadding = 0;

    public LyricLineList(List<LyricLine> lyricLines, int leadingLines) {
        if (this.lines != null) {
            clear();
        }
        this.leadingPadding = leadingLines;
        this.lines = lyricLines;

        addLeadingBlanks(leadingLines, 0);
    }

    /**
     * Inserts at index 0 each time, so leadingLines padding lines end up at the front, each with
     * content "\n" and time timeOffset (0 here), so they sort before timed lyrics. A count of 0 or
     * less inserts nothing.
     */
    private void addLeadingBlanks(int leadingLines, int timeOffset) {
        if (leadingLines <= 0) {
            return;
        }

        while (true) {
            insertLine(0, new LyricLine("", timeOffset, "\n", 0, 0));
            leadingLines--;
            if (leadingLines <= 0) {
                break;
            }
        }
    }

    /**
     * Starts from the padding count and subtracts one for each blank ("" or "\n") line at the end,
     * stopping at the first non-blank line. For example, padding 5 with two trailing blank lines
     * gives 3.
     */
    private int getTrailingBlankCount() {
        int blankCount = this.leadingPadding;
        final int length = size();
        if (length > 0) {
            for (int i = length - 1; i >= 0; i--) {
                if (!getContent(i).equals("") && !getContent(i).equals("\n")) {
                    break;
                }
                blankCount--;
            }
        }

        return blankCount;
    }

    private void insertLine(int position, LyricLine lyricLine) {
        this.lines.add(position, lyricLine);
    }

    /**
     * Stores the wrapped row count for one line. When lastFlag is set, it then gives every line an
     * offset equal to the sum of (rows - 1) over all earlier lines, which is the extra rows that
     * wrapping adds above it.
     */
    public final void setLineHeights(boolean lastFlag, int position, int height) {
        if (position <= size() - 1) {
            getLine(position).lineCount = height;
        }

        if (!lastFlag) {
            return;
        }

        int offset = 0;

        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                LyricLine line;
                int index = i - 1;
                if (index > size() - 1) {
                    line = null;
                } else {
                    line = getLine(index);
                }

                int previousLineHeight = 0;
                if (line != null) {
                    previousLineHeight = line.lineCount;
                }

                // Row counts 1, 3, 2 give offsets 0, 0, 2. Lines not yet measured (count 0) add
                // nothing.
                if (previousLineHeight > 0) {
                    offset += previousLineHeight - 1;
                }
            }

            if (i <= size() - 1) {
                getLine(i).offset = offset;
            }
        }
    }

    /**
     * Positions past the end yield "(end)" instead of throwing.
     */
    public final String getContent(int position) {
        if (position > size() - 1) {
            return "(end)";
        } else {
            return getLine(position).content;
        }
    }

    /**
     * Positions past the end yield 0, which LyricScrollView treats as no extra rows.
     */
    public final int getLineOffset(int position) {
        if (position > size() - 1) {
            return 0;
        } else {
            return getLine(position).offset;
        }
    }

    @Override
    public void add(int index, LyricLine lyricLine) {
        insertLine(index, lyricLine);
    }

    @Override
    public boolean add(LyricLine lyricLine) {
        return lines.add(lyricLine);
    }

    @Override
    public boolean addAll(int index, Collection<? extends LyricLine> collection) {
        return lines.addAll(index, collection);
    }

    @Override
    public boolean addAll(Collection<? extends LyricLine> collection) {
        return lines.addAll(collection);
    }

    @Override
    public void clear() {
        lines.clear();
    }

    @Override
    public boolean contains(Object object) {
        return lines.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return lines.containsAll(collection);
    }

    @Override
    public LyricLine get(int index) {
        return getLine(index);
    }

    public LyricLine getLine(int index) {
        return lines.get(index);
    }

    /**
     * Returns the wrapped list; LyricScrollView checks it for null before using the lines.
     */
    public List<LyricLine> getList() {
        return this.lines;
    }

    @Override
    public int indexOf(Object object) {
        return lines.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return lines.isEmpty();
    }

    @Override
    public Iterator<LyricLine> iterator() {
        return lines.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return lines.lastIndexOf(object);
    }

    @Override
    public ListIterator<LyricLine> listIterator() {
        return lines.listIterator();
    }

    @Override
    public ListIterator<LyricLine> listIterator(int location) {
        return lines.listIterator(location);
    }

    @Override
    public LyricLine remove(int index) {
        return lines.remove(index);
    }

    @Override
    public boolean remove(Object object) {
        return lines.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return lines.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return lines.retainAll(collection);
    }

    @Override
    public LyricLine set(int location, LyricLine lyricLine) {
        return lines.set(location, lyricLine);
    }

    @Override
    public int size() {
        return lines.size();
    }

    @Override
    public List<LyricLine> subList(int start, int end) {
        return lines.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return lines.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return lines.toArray(array);
    }

    /**
     * Padding lines are appended without an extra newline, since their content is already "\n";
     * each later line gets one. Trailing newlines then add the padding count, less the blank lines
     * already at the end, so the last lyric can also scroll to mid-view. Padding 2 with lines
     * "\n","\n","a","b" gives "\n\na\nb\n" plus "\n\n".
     */
    public final StringBuilder buildText() {
        StringBuilder stringBuffer = new StringBuilder();
        int blankCount = this.leadingPadding;

        for (int index = 0; index < size(); index++) {
            final String content = getContent(index);
            if (blankCount > 0) {
                stringBuffer.append(content);
            } else {
                stringBuffer.append(content);
                stringBuffer.append("\n");
            }
            blankCount--;
        }

        blankCount = getTrailingBlankCount();
        while (true) {
            if (blankCount <= 0) {
                break;
            }
            stringBuffer.append("\n");
            blankCount--;
        }

        return stringBuffer;
    }

    /**
     * Each entry is the character index just past that line's newline in buildText's text, with
     * padding lines counted at their own length. Padding 2 with lines "\n","\n","a","b" gives 1,
     * 2, 4, 6. LyricScrollView.getLineRange uses entries num-1 and num as a line's span.
     */
    public final Vector<Integer> getLineOffsets() {
        int offset = 0;
        Vector<Integer> offsetVector = new Vector<Integer>();
        int blankCount = this.leadingPadding;

        for (int index = 0; index < size(); index++) {
            final String content = getContent(index);

            if (blankCount > 0) {
                offset = offset + content.length();
            } else {
                offset = offset + content.length() + 1;
            }
            blankCount--;
            offsetVector.add(offset);
        }

        return offsetVector;
    }
}
