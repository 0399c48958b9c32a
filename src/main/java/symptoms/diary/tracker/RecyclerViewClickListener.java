/*
 * Callback that myTagsAdapter invokes with each clicked chip's view.
 */
package symptoms.diary.tracker;

import android.view.View;

public interface RecyclerViewClickListener {
    void onClick(View view);
}
