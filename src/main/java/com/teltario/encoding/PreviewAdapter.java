/*
 * Renders decoded text candidates for the preview list, one row per item. In two-line mode the
 * first line holds the decoded tag text and the second the encoding name; otherwise the whole row
 * is a single TextView. getView reuses recycled rows, recolors them, then picks the text by the
 * item's type code.
 */
package com.teltario.encoding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;

import java.util.List;

public final class PreviewAdapter extends ArrayAdapter<DecodedText>
{
  private boolean twoLine = false;
  private LayoutInflater inflater;
  private int layoutRes = R.layout.preview_item;
  
  public PreviewAdapter(final Context context, final int layout_id, final List<DecodedText> objects, boolean two)
  {
    super(context, R.layout.preview_item, objects);
    
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    twoLine = true;
  }
  
  @Override
  public final View getDropDownView(final int position, final View convertView, final ViewGroup parent)
  {
    // Drop-down rows use the same layout and binding as normal rows.
    return this.getView(position, convertView, parent);
  }
  
  @Override
  public final View getView(final int position, final View convertView, final ViewGroup parent)
  {
    View itemView = convertView;
    
    // Inflates only when no recycled row is offered; the colors below are reapplied on every bind,
    // recycled or not.
    if (itemView == null)
      itemView = inflater.inflate(layoutRes, parent, false);
    
    TextView tv1 = null;
    TextView tv2 = null;
    if (!twoLine)
    {
      tv1 = (TextView) itemView;
      ThemeUtils.applyTextTertiaryColor(tv1);
    }
    else
    {
      tv1 = (TextView) itemView.findViewById(R.id.text1);
      tv2 = (TextView) itemView.findViewById(R.id.text2);
      ThemeUtils.applyTextTertiaryColor(tv1);
      ThemeUtils.applyTextDarkColor(tv2);
    }
    
    final DecodedText dt = this.getItem(position);
    String previewString = null;
    
    // item is a CharSequence
    if ((Object) dt instanceof CharSequence)
    {
      // Plain CharSequence entries are shown as they are and skip the type switch and the encoding
      // line.
      final CharSequence mySequence = (CharSequence) (Object) dt;
      tv1.setText(mySequence);
      return itemView;
    }
    
    final int type = dt.getItemType();
    // Types 0 to 5 show the item stored at that index, 6 shows the title, and 65536 shows all of
    // them; any other type leaves previewString null.
    switch (type)
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        previewString = dt.getItem(type);
        break;
      case 6:
        previewString = dt.getTitle();
        break;
      // Joins the non-empty items 0 to 5 with newlines and appends the title last; items "A", "",
      // "B" with title "T" give "A\nB\nT".
      case 65536:
      {
        final String title = dt.getTitle();
        String content = "";
        for (int i = 0; i < 6; ++i)
        {
          final String item = dt.getItem(i);
          if (item == null || item.equals(""))
          {
            continue;
          }
          if (content.equals(""))
          {
            content = item;
          }
          else
          {
            content += ("\n" + item);
          }
        }
        if (title != null && !title.equals(""))
        {
          if (content.equals(""))
          {
            content = title;
          }
          else
          {
            content += ("\n" + title);
          }
        }
        previewString = content;
      }
        break;
    }
    
    // A null or empty preview leaves the first line's existing text unchanged.
    if (previewString != null && !previewString.equals(""))
    {
      tv1.setText(previewString);
    }
    
    if (tv2 == null)
    {
      return itemView;
    }

    String encoding = dt.getEncoding();
    // A missing encoding is shown as blank text.
    if (encoding == null)
    {
      encoding = "";
    }
    tv2.setText(encoding);
    
    return itemView;
  }
}
