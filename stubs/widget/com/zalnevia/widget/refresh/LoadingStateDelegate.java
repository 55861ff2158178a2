// Stand-in for the maker's widget library (com.zalnevia.widget): the view that shows one list's
// loading states (loading, done, empty, error); SwipeRecyclerView passes its states to it.
package com.zalnevia.widget.refresh;

import android.view.View;

public interface LoadingStateDelegate {
    View root();

    void onLoadComplete();

    void onLoadEmpty(String empty);

    void onLoadError(String errorMsg);

    void onLoading();

    void setOnReloadClickListener(View.OnClickListener listener);

    void onLoaded();

    void hide();
}
