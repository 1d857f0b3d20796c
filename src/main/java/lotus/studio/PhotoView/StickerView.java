/*
 * Draws one movable bitmap sticker and turns touches on it into drags and listener calls.
 * setBitmap sizes bounds to the bitmap, onSizeChanged centres it on the first layout, and onDraw
 * paints it at bounds, adding the border and handles only while isInEdit. In onTouchEvent, a down
 * on a handle (edit mode only) fires delete or edit, a down on the bitmap starts a drag, turns on
 * edit mode and calls onTop then onSelect, and any other down returns false. The listener is
 * dereferenced without a check, so it must be set before touches arrive.
 */
package lotus.studio.PhotoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker on the editor's sticker layer: a bitmap, centred at first, that can be dragged. In edit
 * mode it shows a border, a delete handle (red, top left) and an edit handle (blue, bottom right).
 * A touch outside the bitmap and its handles is left to the views below.
 */
public class StickerView extends View {

	/**
	 * Callbacks to whoever owns the sticker; each down on the bitmap calls onTop and then
	 * onSelect, in that order.
	 */
	public interface OperationListener {
		void onDeleteClick(StickerView stickerView);

		void onTop(StickerView stickerView);

		void onSelect(StickerView stickerView);

		void onEdit(StickerView stickerView);
	}

	private Bitmap bitmap;
	// Text stickers are drawn like the others; the editor tells them apart by their tag.
	private boolean isText;
	/**
	 * Turns on the border and handles and lets isOnHandle report hits; within this class only
	 * setInEdit writes it.
	 */
	private boolean isInEdit;
	private OperationListener operationListener;
	// Where the bitmap lies in this view
	private final RectF bounds = new RectF();
	/**
	 * Radius of both handle circles, 12 dp in pixels, and also the hit radius that isOnHandle
	 * tests.
	 */
	private final float handleRadius;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * True from a down on the bitmap until up or cancel; moves outside that span are refused.
	 */
	private boolean isDragging;
	private float lastX;
	private float lastY;

	public StickerView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		handleRadius = 12 * density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		invalidate();
	}

	public void setIsText(boolean isText) {
		this.isText = isText;
	}

	public void setInEdit(boolean isInEdit) {
		this.isInEdit = isInEdit;
		invalidate();
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first layout (coming from 0x0) centres the bitmap, so a later resize keeps a
		// dragged position. For example, a 100 px bitmap in a 300 px view goes to 100..200.
		if (oldw == 0 && oldh == 0) {
			bounds.offsetTo((w - bounds.width()) / 2, (h - bounds.height()) / 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
		if (isInEdit) {
			canvas.drawRect(bounds, borderPaint);
			handlePaint.setColor(Color.RED);
			canvas.drawCircle(bounds.left, bounds.top, handleRadius, handlePaint);
			handlePaint.setColor(Color.BLUE);
			canvas.drawCircle(bounds.right, bounds.bottom, handleRadius, handlePaint);
		}
	}

	/**
	 * A hit is a point within handleRadius of a corner of bounds; outside edit mode no handle
	 * counts, so the corners act as plain bitmap or empty space.
	 */
	private boolean isOnHandle(float x, float y, float handleX, float handleY) {
		return isInEdit && Math.hypot(x - handleX, y - handleY) <= handleRadius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Handles are tested before the bitmap because their circles reach outside bounds;
			// where both circles cover a point (a bitmap under two radii across), delete wins.
			if (isOnHandle(x, y, bounds.left, bounds.top)) {
				operationListener.onDeleteClick(this);
				return true;
			}
			if (isOnHandle(x, y, bounds.right, bounds.bottom)) {
				operationListener.onEdit(this);
				return true;
			}
			// Returning false on ACTION_DOWN means this view gets no more events of that gesture,
			// so a view underneath can take it.
			if (bitmap == null || !bounds.contains(x, y)) {
				return false;
			}
			isDragging = true;
			lastX = x;
			lastY = y;
			setInEdit(true);
			operationListener.onTop(this);
			operationListener.onSelect(this);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (isDragging) {
				// Moves by the step since the last event, so bounds follow the finger exactly;
				// down at 150,150 then a move to 170,160 shifts bounds by 20,10.
				bounds.offset(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
				invalidate();
			}
			return isDragging;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel ends the drag and reports true only for a gesture this view took; edit
			// mode stays on.
			boolean wasDragging = isDragging;
			isDragging = false;
			return wasDragging;
		}
		return false;
	}
}
