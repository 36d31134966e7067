/*
 * Builds the header row for each game list group from one layout. It sets the group's title as the
 * header text and picks a background: Your Turn gets the top-header drawable, and Their Turn and
 * Game Over get the plain header drawable.
 */
package com.renvifen.core.modules.home.gamelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenViewProviderImpl;
import com.renvifen.core.R;

import org.jetbrains.annotations.Nullable;

public class GameListHeaderCategoryHeaderViewProvider extends ModelDrivenViewProviderImpl<GameListAdapterFactory.AdapterGroup, View> {
    @Override
    protected int[] defineLayouts() {
        return new int[]{R.layout.home_gamelist_category_header};
    }

    @Override
    public View recycle(LayoutInflater inflater, @Nullable View convertView, ViewGroup parent, GameListAdapterFactory.AdapterGroup item) {
        // The base class inflates or reuses the view. This override only fills in the title and
        // background, so both are reset on every reuse.
        View view = super.recycle(inflater, convertView, parent, item);
        TextView textView = (TextView) view.findViewById(R.id.headerText);
        textView.setText(item.getTitle());
        switch (item) {
            // Your Turn gets a separate drawable from the other groups.
            case YourTurn:
                textView.setBackgroundResource(R.drawable.home_gamelist_header_top);
                break;
            case TheirTurn:
            case GameOver:
            default:
                textView.setBackgroundResource(R.drawable.home_gamelist_header);
                break;
        }


        return view;
    }

    @Override
    public int getLayout(GameListAdapterFactory.AdapterGroup item) {
        return R.layout.home_gamelist_category_header;
    }
}
