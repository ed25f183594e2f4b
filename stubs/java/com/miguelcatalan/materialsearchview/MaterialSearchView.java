// Stand-in for MaterialSearchView (com.miguelcatalan:materialsearchview), which no registry serves
// here. A search bar laid over the toolbar: a back button, the text field R.id.searchTextView and a
// clear button, with the rows of the given adapter listed under it, filtered by the typed text when
// the adapter is Filterable.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import me.rrow.merrow.R;

public class MaterialSearchView extends FrameLayout implements Filter.FilterListener {

  /** onQueryTextSubmit is called on submit, onQueryTextChange on every change of the text. */
  public interface OnQueryTextListener {
    boolean onQueryTextSubmit(String query);

    boolean onQueryTextChange(String newText);
  }

  public interface SearchViewListener {
    void onSearchViewShown();

    void onSearchViewClosed();
  }

  private final LinearLayout searchLayout;
  private final EditText searchText;
  private final ImageButton backButton;
  private final ImageButton clearButton;
  private final ListView suggestionList;

  private ListAdapter adapter;
  private OnQueryTextListener queryListener;
  private SearchViewListener searchViewListener;
  private String oldQuery = "";
  private boolean open;

  public MaterialSearchView(Context context) {
    this(context, null);
  }

  public MaterialSearchView(Context context, AttributeSet attrs) {
    // Only FrameLayout reads attrs here, whereas the library also takes the bar's hint, colours
    // and icons from its own attributes.
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    int barHeight = Math.round(56 * density);

    searchLayout = new LinearLayout(context);
    searchLayout.setOrientation(LinearLayout.VERTICAL);
    searchLayout.setVisibility(GONE);

    LinearLayout bar = new LinearLayout(context);
    bar.setOrientation(LinearLayout.HORIZONTAL);
    bar.setBackgroundColor(Color.WHITE);

    // The back and clear buttons show no icon until setBackIcon and setCloseIcon give one, whereas
    // the library sets default icons.
    backButton = new ImageButton(context);
    backButton.setBackgroundColor(Color.TRANSPARENT);
    backButton.setContentDescription("back");
    backButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        closeSearch();
      }
    });
    bar.addView(backButton, new LinearLayout.LayoutParams(barHeight, barHeight));

    searchText = new EditText(context);
    searchText.setId(R.id.searchTextView);
    searchText.setSingleLine(true);
    searchText.setInputType(InputType.TYPE_CLASS_TEXT);
    searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchText.setBackgroundColor(Color.TRANSPARENT);
    searchText.setTextColor(Color.rgb(0x21, 0x21, 0x21));
    searchText.setHintTextColor(Color.rgb(0x75, 0x75, 0x75));
    searchText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextChange(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter reports both its down and its up; submit once.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
          submitQuery();
        }
        return true;
      }
    });
    bar.addView(searchText, new LinearLayout.LayoutParams(0, barHeight, 1f));

    clearButton = new ImageButton(context);
    clearButton.setBackgroundColor(Color.TRANSPARENT);
    clearButton.setContentDescription("clear");
    clearButton.setVisibility(GONE);
    clearButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        searchText.setText(null);
      }
    });
    bar.addView(clearButton, new LinearLayout.LayoutParams(barHeight, barHeight));

    searchLayout.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

    suggestionList = new ListView(context);
    suggestionList.setBackgroundColor(Color.WHITE);
    suggestionList.setVisibility(GONE);
    searchLayout.addView(suggestionList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    addView(searchLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public boolean isSearchOpen() {
    return open;
  }

  /** Shows the bar with an empty field that takes the focus and the keyboard. */
  public void showSearch() {
    if (open) {
      return;
    }
    searchText.setText(null);
    // The bar appears at once here, whereas the library's showSearch animates it in by default.
    searchLayout.setVisibility(VISIBLE);
    open = true;
    searchText.requestFocus();
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
    }
    if (searchViewListener != null) {
      searchViewListener.onSearchViewShown();
    }
  }

  /** Clears the field, hides the suggestions and the bar. */
  public void closeSearch() {
    if (!open) {
      return;
    }
    open = false;
    searchText.setText(null);
    suggestionList.setVisibility(GONE);
    searchText.clearFocus();
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }
    searchLayout.setVisibility(GONE);
    if (searchViewListener != null) {
      searchViewListener.onSearchViewClosed();
    }
  }

  public void setHint(CharSequence hint) {
    searchText.setHint(hint);
  }

  public void setBackIcon(Drawable drawable) {
    backButton.setImageDrawable(drawable);
  }

  public void setCloseIcon(Drawable drawable) {
    clearButton.setImageDrawable(drawable);
  }

  /** There is no speech input here, so the bar never shows a voice button. */
  public void setVoiceSearch(boolean voiceSearch) {
  }

  /** The rows come from the app's adapters, which lay out their own text. */
  public void setEllipsize(boolean ellipsize) {
  }

  public void setQuery(CharSequence query, boolean submit) {
    searchText.setText(query);
    if (query != null) {
      searchText.setSelection(searchText.length());
    }
    if (submit) {
      submitQuery();
    }
  }

  /** Lists the adapter's rows under the field, filtered by the text typed so far; null clears. */
  public void setAdapter(ListAdapter adapter) {
    this.adapter = adapter;
    suggestionList.setAdapter(adapter);
    if (adapter == null) {
      suggestionList.setVisibility(GONE);
    } else {
      startFilter(searchText.getText());
    }
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    suggestionList.setOnItemClickListener(listener);
  }

  public void setOnQueryTextListener(OnQueryTextListener listener) {
    queryListener = listener;
  }

  public void setOnSearchViewListener(SearchViewListener listener) {
    searchViewListener = listener;
  }

  @Override
  public void onFilterComplete(int count) {
    showSuggestions(count > 0);
  }

  private void onTextChange(CharSequence text) {
    String query = text == null ? "" : text.toString();
    clearButton.setVisibility(query.length() > 0 ? VISIBLE : GONE);
    startFilter(query);
    if (queryListener != null && !TextUtils.equals(query, oldQuery)) {
      queryListener.onQueryTextChange(query);
    }
    oldQuery = query;
  }

  private void startFilter(CharSequence text) {
    if (adapter == null || TextUtils.isEmpty(text)) {
      suggestionList.setVisibility(GONE);
    } else if (adapter instanceof Filterable) {
      ((Filterable) adapter).getFilter().filter(text, this);
    } else {
      showSuggestions(adapter.getCount() > 0);
    }
  }

  private void showSuggestions(boolean show) {
    boolean visible = show && open && adapter != null && searchText.length() > 0;
    suggestionList.setVisibility(visible ? VISIBLE : GONE);
  }

  private void submitQuery() {
    CharSequence query = searchText.getText();
    if (query != null && TextUtils.getTrimmedLength(query) > 0) {
      if (queryListener == null || !queryListener.onQueryTextSubmit(query.toString())) {
        closeSearch();
      }
    }
  }
}
