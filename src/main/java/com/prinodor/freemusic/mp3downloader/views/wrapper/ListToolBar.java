/*
 * Wires up a list's search toolbar. A ViewSwitcher flips from the normal bar to a search field,
 * and every text change is passed to the adapter as a query. Cancel reverses this: it clears the
 * query, hides the keyboard and switches back.
 */
package com.prinodor.freemusic.mp3downloader.views.wrapper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.prinodor.freemusic.mp3downloader.R;
import com.prinodor.freemusic.mp3downloader.adapters.BaseSearchAdapter;
import com.prinodor.freemusic.mp3downloader.my.MyTextWatcher;

public class ListToolBar {

    public ListToolBar(Context context, View view, BaseSearchAdapter adapter) {
        EditText et_search = view.findViewById(R.id.et_search);
        ImageButton ib_deleteEdit = view.findViewById(R.id.ib_deleteEdit);
        ViewSwitcher listToolbar = view.findViewById(R.id.listToolbar);
        listToolbar.setInAnimation(context, R.anim.right_in);
        listToolbar.setOutAnimation(context, R.anim.left_out);
        ImageView searchBtn = view.findViewById(R.id.searchBtn);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        // Clearing the text fires onTextChanged, so the adapter also receives an empty query.
        ib_deleteEdit.setOnClickListener(v -> et_search.setText(""));
        searchBtn.setOnClickListener(v -> {
            et_search.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_search, 0);
            listToolbar.showNext();
        });
        tv_cancel.setOnClickListener(v -> {
            // onSearchCancel runs first; the setText call below then also triggers onSearch with
            // an empty string.
            adapter.onSearchCancel();
            et_search.setText("");
            // Focus moves to the search button so the field loses it before the keyboard is hidden
            // using the field's window token.
            searchBtn.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            listToolbar.showPrevious();
        });
        et_search.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // The delete button is visible only while the field holds text.
                if (!str.isEmpty()) {
                    ib_deleteEdit.setVisibility(View.VISIBLE);
                } else {
                    ib_deleteEdit.setVisibility(View.GONE);
                }
                adapter.onSearch(str);
            }
        });
    }


}
