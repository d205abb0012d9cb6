/*
 * Draws tappable colored buttons behind a RecyclerView row as it is swiped left, and routes taps
 * on them. The first time onChildDraw draws a row mid-swipe, it asks the subclass for that row's
 * buttons and caches them by adapter position in buttonsBuffer. onSwiped moves the swiped row's
 * list into buttons and clears the cache. The touch listener passes touches inside the open row to
 * a GestureDetector, whose single-tap handler tests each button against the rectangle it was last
 * drawn in. recoverSwipedItem drops the open state and asks the adapter to rebind the row.
 */
package com.ralsanor.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// Swiping a row to the left uncovers the buttons instantiateUnderlayButton gives it; a tap on a
// button calls its listener with the row's position, a touch on another row closes the swiped one.
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {
    // one helper per list: a list loaded again gets a new helper in place of the old one
    private static final Map<RecyclerView, ItemTouchHelper> attachedHelpers = new WeakHashMap<>();
    /**
     * Width of one button in pixels: 80 dp scaled by screen density, e.g. 240 px at density 3.
     */
    private final int buttonWidth;
    private final GestureDetector gestureDetector;
    /**
     * Buttons built during the current swipe gesture, keyed by adapter position; emptied each time
     * a swipe completes.
     */
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();
    /**
     * Buttons of the open row; these are the only ones that taps are tested against.
     */
    private List<UnderlayButton> buttons = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Adapter position of the open row, -1 when no row is open.
     */
    private int swipedPos = -1;

    public SwipeHelper(Context context) {
        // No drag directions and only the leftward swipe direction.
        super(0, ItemTouchHelper.LEFT);
        buttonWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (UnderlayButton button : buttons) {
                    // onClick tests the point against the region the button was last drawn in; the
                    // first hit fires its listener and closes the row.
                    if (button.onClick(e.getX(), e.getY())) {
                        recoverSwipedItem();
                        break;
                    }
                }
                return true;
            }
        });
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            // With no open row, the touch is left entirely to the RecyclerView.
            if (swipedPos < 0) {
                return false;
            }
            RecyclerView.ViewHolder swipedHolder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
            // The open row has scrolled off or is no longer bound, so the open state is dropped.
            if (swipedHolder == null) {
                recoverSwipedItem();
                return false;
            }
            Rect rect = new Rect();
            swipedHolder.itemView.getGlobalVisibleRect(rect);
            int y = (int) e.getRawY();
            // Only the raw vertical coordinate is compared with the row's on-screen rectangle, so
            // any touch within the row's band goes to the gesture detector. A press outside that
            // band closes the row.
            if (rect.top < y && rect.bottom > y) {
                gestureDetector.onTouchEvent(e);
            } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                recoverSwipedItem();
            }
            // Every path returns false, so the RecyclerView still handles scrolling and its own
            // clicks.
            return false;
        }
    };

    /**
     * Subclasses add the row's buttons to the given list; the first one in the list is drawn at
     * the right edge, and later ones follow leftwards.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    /**
     * Detaches any helper attached earlier to the same list through this method, so two callbacks
     * never handle its swipes. It then records the new helper. The weak map lets a discarded
     * RecyclerView be collected. setOnTouchListener replaces any touch listener already set on the
     * view.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        ItemTouchHelper previous = attachedHelpers.get(recyclerView);
        if (previous != null) {
            previous.attachToRecyclerView(null);
        }
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        attachedHelpers.put(recyclerView, itemTouchHelper);
        recyclerView.setOnTouchListener(onTouchListener);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Drag flags are 0, so moving rows is refused.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Swiping a different row closes the one that was open before.
        if (swipedPos != pos) {
            recoverSwipedItem();
        }
        swipedPos = pos;
        // Takes the buttons built while this row was drawn. If none were cached, the list is empty
        // and onChildDraw fills it on the next frame, because pos now equals swipedPos.
        buttons = buttonsBuffer.containsKey(pos) ? buttonsBuffer.get(pos) : new ArrayList<UnderlayButton>();
        // Cleared so that rows later bound to other items at these positions get freshly built
        // buttons.
        buttonsBuffer.clear();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;
        // Buttons are drawn only while swiping, with the row moving left and still bound (position
        // >= 0); other cases pass dX on unchanged.
        if (pos >= 0 && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = buttonsBuffer.get(pos);
            if (rowButtons == null) {
                // For the open row, the live buttons list is reused, so taps are tested against
                // what was drawn; it is filled only while empty.
                rowButtons = pos == swipedPos ? buttons : new ArrayList<UnderlayButton>();
                if (rowButtons.isEmpty()) {
                    instantiateUnderlayButton(viewHolder, rowButtons);
                }
                buttonsBuffer.put(pos, rowButtons);
            }
            // the row moves only as far as its buttons are wide
            translationX = dX * rowButtons.size() * buttonWidth / itemView.getWidth();
            float right = itemView.getRight();
            // Each button gets an equal share of the uncovered strip. Example: a 1080 px row at dX
            // = -540 with two 240 px buttons gives translationX = -540*2*240/1080 = -240, so each
            // button is 120 px wide. max(...,1) avoids dividing by zero when the list is empty.
            float width = -translationX / Math.max(rowButtons.size(), 1);
            for (UnderlayButton button : rowButtons) {
                // Buttons are laid from the row's right edge leftwards, each starting where the
                // previous one ended.
                float left = right - width;
                button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
                right = left;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Clears the open state before notifying. It notifies only for a position still inside the
     * adapter, so that the adapter rebinds that row.
     */
    private void recoverSwipedItem() {
        int pos = swipedPos;
        swipedPos = -1;
        buttons = new ArrayList<>();
        if (pos >= 0 && recyclerView != null && recyclerView.getAdapter() != null && pos < recyclerView.getAdapter().getItemCount()) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * A button's look and action. pos and clickRegion are set by each draw, so a button that has
     * never been drawn ignores taps.
     */
    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final Context context;
        private final UnderlayButtonClickListener clickListener;
        private int pos;
        private RectF clickRegion;

        public UnderlayButton(String text, int imageResId, int color, Context context, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.context = context;
            this.clickListener = clickListener;
        }

        public boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        /**
         * Fills rect with the color, then either centers an icon sized at half the smaller side
         * or, when imageResId is 0, centers white 14 sp text; e.g. a 120x200 rect gets a 60 px
         * icon.
         */
        public void onDraw(Canvas c, RectF rect, int pos) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            c.drawRect(rect, paint);

            if (imageResId != 0) {
                Drawable icon = ContextCompat.getDrawable(context, imageResId);
                int size = (int) Math.min(rect.width(), rect.height()) / 2;
                int left = (int) (rect.centerX() - size / 2f);
                int top = (int) (rect.centerY() - size / 2f);
                icon.setBounds(left, top, left + size, top + size);
                icon.draw(c);
            } else {
                paint.setColor(Color.WHITE);
                paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
                paint.setTextAlign(Paint.Align.CENTER);
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // Adding half the text height to the center puts the baseline so that the text
                // sits about midway vertically.
                c.drawText(text, rect.centerX(), rect.centerY() + bounds.height() / 2f, paint);
            }
            // These are the values onClick tests against until the next draw.
            this.pos = pos;
            clickRegion = rect;
        }
    }
}
