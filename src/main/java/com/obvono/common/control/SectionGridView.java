/*
 * Draws titled sections, each followed by a grid of rounded cells holding item text, and turns
 * touches and accessibility clicks on a cell into SectionClickListener callbacks. setHeaders or
 * applyFilter fills visibleHeaders and calls rebuildPositions. onMeasure then picks the column
 * count and the height, and onDraw lays out the cells, records each section's vertical span in
 * childPositions and stores each item's frame. hitTest reads those spans, so touch and
 * accessibility lookups reflect the last draw. applyFilter narrows the sections by title or item
 * name, with an optional fuzzy word match, and LayoutCache reuses text layouts for unselected
 * cells.
 */
package com.obvono.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.obvono.learningtools.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AlertHelper;
import unnamed.Section;
import unnamed.SectionItem;
import unnamed.StringSimilarity;

/**
 * View that manages a grouping of items within sections. Each section has header title and the contents of that section are a grid
 * like layout.
 */
public class SectionGridView extends View {

	////////////////////////////////
	/////////// interfaces /////////
	////////////////////////////////

	public interface SectionClickListener {
		/**
		 * Receives the visible section and item, which after a filter by item name are copies
		 * rather than the objects passed to setHeaders.
		 */
		void onSectionClicked(SectionGridView grid, Section section, SectionItem child);
	}

	////////////////////////////////
	///////////// members //////////
	////////////////////////////////

	public float headerFontSize = 16.0f;
	public int headerTextColor = Color.WHITE;
	/**
	 * Sizes from here on are pixels, set by initAttributes from attributes or dp defaults;
	 * headerFontSize and childFontSize instead hold dp values that are converted whenever they are
	 * applied to the paints.
	 */
	public float headerHeight;
	public float headerPadding;
	public float headerChildPadding;
	public float childPadding;
	public float childFontSize = 12.0f;
	public float childWidth;
	public float childHeight;
	public int childTextColor = Color.WHITE;
	public int childBackgroundColor = Color.parseColor("#00A4E4");
	public float textInset;
	/**
	 * A word counts as a fuzzy match only when its similarity is strictly above fuzzyLimit; values
	 * from XML outside 0.2 to 1.0 are replaced by 0.8.
	 */
	public boolean fuzzySearch = true;
	public float fuzzyLimit = 0.8f;

	/**
	 * Recomputed by every onMeasure from the width, and the last value is what onDraw and hitTest
	 * wrap rows with, so measuring must happen before drawing.
	 */
	public int columns = 2;
	public List<Section> headers;
	/**
	 * Either the same list as headers or a filtered list whose sections may be copies; index i
	 * here matches index i in childPositions.
	 */
	public List<Section> visibleHeaders;
	/**
	 * One Point per visible section, filled in by onDraw: y is the top of the section's first row
	 * of cells, x is the bottom of the section including the trailing headerPadding.
	 */
	public List<Point> childPositions;
	public TextPaint headerPaint = new TextPaint();
	public TextPaint childPaint = new TextPaint();
	public Paint fillPaint = new Paint();
	public Paint strokePaint = new Paint();
	public RectF cellRect = new RectF();
	public SectionClickListener clickListener;
	/**
	 * Indexes into visibleHeaders and that section's items for the pressed cell, or -1; onDraw
	 * inverts the colours of that cell.
	 */
	public int selectedSection = -1;
	public int selectedChild = -1;
	/**
	 * Kept exactly as passed to applyFilter; onDraw formats it into the no-results message.
	 */
	public String filterString;
	/**
	 * -1 means no message is drawn when nothing is visible.
	 */
	public int noResultsStringResId = -1;

	public GridAccessHelper accessHelper;
	/**
	 * Cached layouts are keyed by text only, so the setters that change wrapping width or text
	 * size empty it.
	 */
	public LayoutCache layoutCache = new LayoutCache();

	////////////////////////////////
	/////////// constructors ///////
	////////////////////////////////

	public SectionGridView(Context context) {
		super(context);

		// Every constructor ends in initAttributes, so the accessibility delegate and the paints
		// exist before any data is set.
		initAttributes(context, null, 0);
	}

	public SectionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttributes(context, attrs, 0);
	}

	public SectionGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAttributes(context, attrs, defStyle);
	}

	////////////////////////////////
	////////// overrides ///////////
	////////////////////////////////

	/**
	 * Measures the height from the data: each section's header plus its rows of children. The given height is only used in edit
	 * mode or when there is no data.
	 */
	@Override
	public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height;
		int width = MeasureSpec.getSize(widthMeasureSpec);

		if (isInEditMode() || visibleHeaders == null) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		else {
			// With a 400 px width, childWidth 140 and childPadding 10, 400 / 160 gives 2 columns;
			// a width narrower than one cell still gives 1.
			columns = Math.max(1, (int) (width / (childWidth + (childPadding * 2))));

			int top = (int) headerPadding;
			for (Section section : visibleHeaders) {
				// Each section adds its header and the padding above and below it before its rows.
				top += headerHeight + headerPadding + headerChildPadding;

				int count = section.getItems().size();
				// For 5 items over 2 columns, 5 / 2 gives 2 full rows and the remainder 1 adds a
				// third, each row childHeight + childPadding tall.
				top += (count / columns) * (childHeight + childPadding);	// full rows
				top += count % columns == 0 ? 0 : (childHeight + childPadding);	// rows is partial, add another for it
			}

			// An empty list measures as headerPadding + 100; otherwise one childPadding per
			// section is taken back, since each section's last row needs none below it.
			height = visibleHeaders.isEmpty() ? top + 100 : (int) (top - childPadding * visibleHeaders.size());
		}

		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (visibleHeaders == null || visibleHeaders.isEmpty()) {
			// if there was a filter string and a string resource then we assume nothing was found
			if (noResultsStringResId != -1 && filterString != null) {
				// filterString is the format argument of the string resource, drawn at 16 dp
				// across and 32 dp down with the header paint.
				canvas.drawText(
						getContext().getString(noResultsStringResId, filterString),
						AlertHelper.dpToPx(getContext(), 16.0f),
						AlertHelper.dpToPx(getContext(), 32.0f),
						headerPaint);
			}

			return;
		}

		int itemIndex = 0;
		float top = headerPadding;
		// i indexes both visibleHeaders and childPositions, because itemIndex advances once per
		// section.
		for (int i = 0; i < visibleHeaders.size(); i++) {
			Section section = visibleHeaders.get(i);
			float left = childPadding;

			// draw section title
			canvas.drawText(section.getTitle(), left, top + headerHeight, headerPaint);

			// The title baseline sits at top + headerHeight, so the cells begin headerChildPadding
			// below it.
			top += headerHeight + headerChildPadding;

			// draw item boxes
			Point position = childPositions.get(itemIndex++);
			// Records where this section's cells begin, which hitTest compares against the touch
			// y.
			position.y = (int) top;

			List<SectionItem> items = section.getItems();
			int col = 0;
			for (int j = 0; j < items.size(); j++) {
				SectionItem item = items.get(j);

				// move to next row from the left side
				if (col == columns) {
					// The wrap happens before drawing, so col counts the cells already in the row;
					// with 2 columns the third item starts the second row.
					left = childPadding;
					top += childHeight + childPadding;
					col = 0;
				}

				cellRect.set(left, top, left + childWidth, top + childHeight);
				// A selected cell swaps its colours: the fill takes the text colour and the text
				// takes the background colour.
				boolean selected = i != -1 && i == selectedSection && j == selectedChild;
				fillPaint.setColor(selected ? childTextColor : childBackgroundColor);
				childPaint.setColor(selected ? childBackgroundColor : childTextColor);
				canvas.drawRoundRect(cellRect, 8f, 8f, fillPaint);

				// if selected draw an extra rect around the fill in the same color
				if (selected) {
					// strokePaint uses childBackgroundColor, so the selected cell gets an outline
					// in the normal cell colour around its inverted fill.
					canvas.drawRoundRect(cellRect, 8f, 8f, strokePaint);
				}

				// The accessibility helper later reads this frame's left and top to place the
				// cell's virtual node.
				item.setFrame(cellRect);

				StaticLayout layout;
				if (selected) {
					// Selected cells build a new layout on every draw instead of using the cache;
					// the wrap width is childWidth minus both insets, 140 - 16 = 124 px with the
					// defaults in pixels.
					layout = new StaticLayout(item.getText(), childPaint, (int) (childWidth - (textInset * 2)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
				}
				else {
					// The cache is keyed by text alone; the childWidth, textInset and child font
					// size setters empty it.
					layout = layoutCache.getLayout(item.getText(), childPaint, (int) (childWidth - (textInset * 2)));
				}

				// single line text is moved down a quarter of the cell height
				canvas.save();
				// With childHeight 36 a single line is shifted down 9 px; wrapped text starts at
				// the cell top.
				canvas.translate(left + textInset, top + (layout.getLineCount() == 1 ? childHeight / 4f : 0));
				// The clip is relative to the translated origin, keeping long text inside the
				// cell's lower and right edges.
				canvas.clipRect(0, 0, childWidth - textInset, childHeight - (textInset / 2f));
				layout.draw(canvas);
				canvas.restore();

				col++;
				left += (childWidth + childPadding);
			}

			// Moves past the last row plus headerPadding, which is where the next section's title
			// area starts.
			top += childHeight + headerPadding;

			// The section's bottom is stored in x so hitTest can find the section from a y value.
			position.x = (int) top;
		}
	}

	/**
	 * Hover events go to the accessibility helper first so touch exploration can reach the virtual
	 * cells.
	 */
	@Override
	public boolean dispatchHoverEvent(MotionEvent event) {
		// Always attempt to dispatch hover events to accessibility first.
		if (accessHelper != null && accessHelper.dispatchHoverEvent(event)) {
			return true;
		}

		return super.dispatchHoverEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press records the cell under the finger; movement is ignored, so the selection stays
		// until release or cancel.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Point position = hitTest(event.getX(), event.getY());
			// A press outside every cell stores -1 here, which later blocks the click.
			selectedSection = position.y;
			selectedChild = position.x;
			if (selectedSection != -1 && selectedChild != -1) {
				invalidate();
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			Point position = hitTest(event.getX(), event.getY());
			int tempSection = selectedSection;
			// Only a release on the same cell that was pressed counts as a click.
			if (tempSection != -1 && selectedChild != -1 && position.y == tempSection && position.x == selectedChild) {
				if (clickListener != null) {
					Section section = visibleHeaders.get(tempSection);
					clickListener.onSectionClicked(this, section, section.getItems().get(selectedChild));
				}
			}

			// Any release clears the selection and redraws, whether or not a click was reported.
			selectedSection = -1;
			selectedChild = -1;
			invalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			selectedSection = -1;
			selectedChild = -1;
			invalidate();
		}

		// Returning true for every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}

	////////////////////////////////
	///////////// methods //////////
	////////////////////////////////

	public void applyFilter(String filterString) {
		this.filterString = filterString;

		// A null or blank filter, or a grid without headers yet, shows every section. The field
		// keeps the caller's text for the no-results message; only the local copy is lowercased
		// below.
		if (headers == null || filterString == null || filterString.trim().length() == 0) {
			visibleHeaders = headers;
		}
		else {
			StringSimilarity compare = new StringSimilarity();

			// Titles and names are lowercased too, so matching ignores case.
			filterString = filterString.toLowerCase();
			visibleHeaders = new ArrayList<Section>();
			for (Section section : headers) {
				boolean passed = false;

				// the name of the section matched
				if (section.getTitle().toLowerCase().contains(filterString)) {
					passed = true;
				}
				else if (fuzzySearch) {
					// Each space-separated title word is compared with the whole filter, and the
					// first score above fuzzyLimit lets the section pass.
					String[] sectionWords = section.getTitle().toLowerCase().split(" ");
					for (String checkWord : sectionWords) {
						if (compare.similarity(checkWord, filterString) > fuzzyLimit) {
							passed = true;
							break;
						}
					}
				}
				if (passed) {
					// A matching title keeps the original section with all its items.
					visibleHeaders.add(section);
				}
				else {
					// Otherwise the copy is made lazily on the first matching item, so sections
					// with no matching item drop out and section order is preserved.
					Section copy = null;

					// check each of the items for matching to the filterString
					for (SectionItem item : section.getItems()) {
						boolean itemPassed = false;
						// Items match on getName, while the cells draw getText.
						if (item.getName().toLowerCase().contains(filterString)) {
							itemPassed = true;
						}
						else if (fuzzySearch) {
							String[] itemWords = item.getName().toLowerCase().split(" ");
							for (String checkWord : itemWords) {
								if (compare.similarity(checkWord, filterString) > fuzzyLimit) {
									itemPassed = true;
									break;
								}
							}
						}

						if (itemPassed) {
							// create a copy if there was a child that passed
							if (copy == null) {
								copy = new Section(section.getTitle(), section.getId());
								visibleHeaders.add(copy);
							}

							// add the child
							copy.addItem(new SectionItem(item.getText(), item.getName(), item.getId()));
						}
					}
				}
			}
		}

		// The position list is resized to the new section count, and the height depends on the
		// sections, so layout and accessibility are refreshed as well.
		rebuildPositions();

		requestLayout();
		invalidate();

		if (accessHelper != null) {
			accessHelper.invalidateRoot();
		}
	}

	/**
	 * True once setHeaders has received a non-null list, even an empty one or one the filter hides
	 * completely.
	 */
	public boolean hasHeaders() {
		return this.headers != null;
	}

	////////////////////////////////
	////////// private methods /////
	////////////////////////////////

	public final void rebuildPositions() {
		// convenience structure to easily determine click zone and avoid complex calculations
		if (visibleHeaders != null) {
			// The new points are all zero until the next draw, so in between only y == 0 hits,
			// landing in section 0.
			childPositions = new ArrayList<Point>(visibleHeaders.size());
			for (int i = 0; i < visibleHeaders.size(); i++) {
				childPositions.add(new Point());
			}
		}
	}

	/**
	 * Returns the section index in y and the item index in x, each -1 when nothing was hit.
	 */
	public final Point hitTest(float x, float y) {
		Point contained = new Point(-1, -1);

		if (childPositions == null) {
			return contained;
		}

		// first find the section containing y (point.y is the top of its children, point.x the bottom of the section)
		int position = 0;
		float top = 0;
		for (Point point : childPositions) {
			// Bounds are inclusive and the first section in order wins.
			if (y >= point.y && y <= point.x) {
				contained.y = position;
				top = point.y;
				break;
			}

			position++;
		}

		// with the section, see if there was a hit on the list within the section
		if (contained.y != -1) {
			Section section = visibleHeaders.get(contained.y);
			RectF frame = new RectF();
			List<SectionItem> items = section.getItems();
			int col = 0;
			float left = childPadding;
			for (int i = 0; i < items.size(); i++) {
				// Walks the cells in the same row-wrapping order as onDraw, using the current
				// columns and sizes.
				frame.set(left, top, left + childWidth, top + childHeight);
				// With childPadding 10 and childWidth 140 the first two columns span 10 to 150 and
				// 160 to 300, so x = 155 hits no cell and x stays -1.
				if (frame.contains(x, y)) {
					contained.x = i;
					break;
				}
				else {
					col++;
					if (col == columns) {
						left = childPadding;
						top += childHeight + childPadding;
						col = 0;
					}
					else {
						left += (childWidth + childPadding);
					}
				}
			}
		}

		return contained;
	}

	public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
		// The accessibility helper is created before the attributes are read, so it exists
		// whichever constructor runs.
		accessHelper = new GridAccessHelper(this);
		ViewCompat.setAccessibilityDelegate(this, accessHelper);

		boolean fromXml = false;
		if (attrs != null) {
			TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SectionGridView, defStyle, 0);
			if (styledAttrs != null) {
				fromXml = true;

				// The dimension comes back in pixels and is divided by one dp; 32 px with 1 dp = 2
				// px stores 16.
				headerFontSize = styledAttrs.getDimension(R.styleable.SectionGridView_sectionHeaderTextSize, AlertHelper.dpToPx(context, headerFontSize)) / AlertHelper.dpToPx(context, 1.0f);
				headerTextColor = styledAttrs.getColor(R.styleable.SectionGridView_sectionHeaderTextColor, headerTextColor);

				childFontSize = styledAttrs.getDimension(R.styleable.SectionGridView_sectionChildTextSize, AlertHelper.dpToPx(context, childFontSize)) / AlertHelper.dpToPx(context, 1.0f);
				childTextColor = styledAttrs.getColor(R.styleable.SectionGridView_sectionChildTextColor, childTextColor);
				childBackgroundColor = styledAttrs.getColor(R.styleable.SectionGridView_sectionChildBackgroundColor, childBackgroundColor);

				headerHeight = styledAttrs.getDimensionPixelSize(R.styleable.SectionGridView_sectionHeaderHeight, (int) AlertHelper.dpToPx(getContext(), 18.0f));
				headerPadding = styledAttrs.getDimensionPixelSize(R.styleable.SectionGridView_sectionHeaderPadding, (int) AlertHelper.dpToPx(getContext(), 18.0f));
				headerChildPadding = styledAttrs.getDimensionPixelSize(R.styleable.SectionGridView_sectionHeaderChildPadding, (int) AlertHelper.dpToPx(getContext(), 10.0f));
				childPadding = styledAttrs.getDimensionPixelSize(R.styleable.SectionGridView_sectionChildPadding, (int) AlertHelper.dpToPx(getContext(), 10.0f));
				childWidth = styledAttrs.getDimensionPixelSize(R.styleable.SectionGridView_sectionChildWidth, (int) AlertHelper.dpToPx(getContext(), 140.0f));
				childHeight = styledAttrs.getDimensionPixelSize(R.styleable.SectionGridView_sectionChildHeight, (int) AlertHelper.dpToPx(getContext(), 36.0f));
				textInset = styledAttrs.getDimensionPixelSize(R.styleable.SectionGridView_sectionTextInset, (int) AlertHelper.dpToPx(getContext(), 8.0f));
				fuzzySearch = styledAttrs.getBoolean(R.styleable.SectionGridView_sectionFuzzySearch, true);
				fuzzyLimit = styledAttrs.getFloat(R.styleable.SectionGridView_sectionFuzzyLimit, 0.8f);
				// Out-of-range values are logged and replaced with the default rather than
				// rejected.
				if(fuzzyLimit < 0.2 || fuzzyLimit > 1.0) {
					Log.e("SectionGridView", "Section grid view fuzzyLimit attribute of " + fuzzyLimit + " out of range 0.2 < value < 1.0. Will use 0.8");
					fuzzyLimit = 0.8f;
				}
				styledAttrs.recycle();
			}
		}

		// Without attributes the sizes use the same dp defaults as the XML fallbacks.
		if (!fromXml) {
			headerHeight = AlertHelper.dpToPx(getContext(), 18.0f);
			headerPadding = AlertHelper.dpToPx(getContext(), 18.0f);
			headerChildPadding = AlertHelper.dpToPx(getContext(), 10.0f);
			childPadding = AlertHelper.dpToPx(getContext(), 10.0f);
			childWidth = AlertHelper.dpToPx(getContext(), 140.0f);
			childHeight = AlertHelper.dpToPx(getContext(), 36.0f);
			textInset = AlertHelper.dpToPx(getContext(), 8.0f);
		}

		headerPaint.setAntiAlias(true);
		headerPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
		headerPaint.setColor(headerTextColor);
		// Font sizes are stored in dp and turned into pixels only when set on the paints.
		headerPaint.setTextSize(AlertHelper.dpToPx(getContext(), headerFontSize));

		childPaint.setAntiAlias(true);
		childPaint.setTextSize(AlertHelper.dpToPx(getContext(), childFontSize));
		childPaint.setColor(childTextColor);

		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(childBackgroundColor);

		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(childBackgroundColor);
	}

	////////////////////////////////
	/////// getters & setters //////
	////////////////////////////////

	public String getFilterString() {
		return filterString;
	}

	public void setOnSectionClickedListener(SectionClickListener listener) {
		this.clickListener = listener;
	}

	public void setNoResultsStringResId(int stringResId) {
		this.noResultsStringResId = stringResId;
	}

	public int getNoResultsStringResId() {
		return noResultsStringResId;
	}

	public void setHeaders(List<Section> headers) {
		this.headers = headers;
		this.visibleHeaders = headers;
		rebuildPositions();

		// The measured height depends on the sections.
		requestLayout();
		invalidate();

		if (accessHelper != null) {
			accessHelper.invalidateRoot();
		}
	}

	public int getChildBackgroundColor() {
		return childBackgroundColor;
	}

	public void setChildBackgroundColor(int childBackgroundColor) {
		this.childBackgroundColor = childBackgroundColor;
		// The fill colour is set per cell in onDraw, so only the outline paint needs updating
		// here.
		strokePaint.setColor(childBackgroundColor);
		invalidate();
	}

	public void setChildFontSize(float childFontSize) {
		this.childFontSize = childFontSize;
		childPaint.setTextSize(AlertHelper.dpToPx(getContext(), childFontSize));
		// Cached layouts were wrapped at the old text size, so they are discarded.
		layoutCache.layouts.clear();
		invalidate();
	}

	public float getChildFontSize() {
		return childFontSize;
	}

	public void setChildTextColor(int childTextColor) {
		this.childTextColor = childTextColor;
		// childPaint's colour is set per cell in onDraw, so a redraw is enough.
		invalidate();
	}

	public int getChildTextColor() {
		return childTextColor;
	}

	public void setHeaderFontSize(float headerFontSize) {
		this.headerFontSize = headerFontSize;
		headerPaint.setTextSize(AlertHelper.dpToPx(getContext(), headerFontSize));
		invalidate();
	}

	public float getHeaderFontSize() {
		return headerFontSize;
	}

	public float getFuzzyLimit() {
		return fuzzyLimit;
	}
	
	public void setFuzzyLimit(float fuzzyLimit) {
		// No range check is applied here, unlike the XML attribute, and the limit only affects the
		// next applyFilter call.
		this.fuzzyLimit = fuzzyLimit;
	}
	
	public void setHeaderTextColor(int headerTextColor) {
		this.headerTextColor = headerTextColor;
		headerPaint.setColor(headerTextColor);
		invalidate();
	}

	public int getHeaderTextColor() {
		return headerTextColor;
	}

	public void setHeaderHeight(float headerHeight) {
		this.headerHeight = headerHeight;

		// Header size and padding feed the measured height, so layout is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	public float getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderPadding(float headerPadding) {
		this.headerPadding = headerPadding;

		requestLayout();
		invalidate();
	}

	public float getHeaderPadding() {
		return headerPadding;
	}

	public void setChildPadding(float childPadding) {
		this.childPadding = childPadding;

		requestLayout();
		invalidate();
	}

	public float getChildPadding() {
		return childPadding;
	}

	public void setChildWidth(float childWidth) {
		this.childWidth = childWidth;
		// The cached layouts were wrapped for the old width, so they are discarded.
		layoutCache.layouts.clear();

		requestLayout();
		invalidate();
	}

	public float getChildWidth() {
		return childWidth;
	}

	public void setChildHeight(float childHeight) {
		this.childHeight = childHeight;

		requestLayout();
		invalidate();
	}

	public float getChildHeight() {
		return childHeight;
	}

	public void setTextInset(float textInset) {
		this.textInset = textInset;
		// The inset narrows the wrap width, so the cached layouts are discarded.
		layoutCache.layouts.clear();

		requestLayout();
		invalidate();
	}

	public float getTextInset() {
		return textInset;
	}

	public void setFuzzySearch(boolean fuzzy) {
		// Only affects the next applyFilter call; the current visible sections stay as they are.
		this.fuzzySearch = fuzzy;
	}

	////////////////////////////////
	/////////// subclasses /////////
	////////////////////////////////

	public class LayoutCache {
		// layout caching
		public Map<String, StaticLayout> layouts = new HashMap<String, StaticLayout>();

		/**
		 * The first call for a text fixes its wrap width and paint, and items sharing the same
		 * text share one layout.
		 */
		public StaticLayout getLayout(String text, TextPaint paint, int width) {
			StaticLayout layout = layouts.get(text);
			if (layout == null) {
				layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
				layouts.put(text, layout);
			}

			return layout;
		}

	}

	public class GridAccessHelper extends ExploreByTouchHelper {

		/**
		 * Both maps are rebuilt by getVisibleVirtualViews; until it runs, lookups find nothing and
		 * getVirtualViewAt returns INVALID_ID.
		 */
		public Map<Long, Integer> idToVirtualId = new HashMap<Long, Integer>();
		public Map<Integer, SectionItem> virtualIdToChild = new HashMap<Integer, SectionItem>();

		public GridAccessHelper(View host) {
			super(host);
		}

		@Override
		public int getVirtualViewAt(float x, float y) {
			Point touchPoint = hitTest(x, y);

			if (touchPoint.y != -1 && touchPoint.x != -1) {
				Section section = SectionGridView.this.visibleHeaders.get(touchPoint.y);
				SectionItem touchedItem = section.getItems().get(touchPoint.x);

				// If two items share an id the later one overwrites the mapping, so a touch on
				// either resolves to the later item's virtual id.
				if (idToVirtualId.containsKey(touchedItem.getId())) {
					return idToVirtualId.get(touchedItem.getId());
				}
			}

			return INVALID_ID;
		}

		@Override
		public void getVisibleVirtualViews(List<Integer> virtualViewIds) {
			// Clearing first keeps virtual ids from a previous filter out of the new numbering.
			idToVirtualId.clear();
			virtualIdToChild.clear();
			if (visibleHeaders == null) {
				return;
			}

			// Virtual ids start at 1 and follow the drawing order of visibleHeaders.
			int virtualId = 1;
			for (Section section : SectionGridView.this.visibleHeaders) {
				if (section.getItems() == null) {
					continue;
				}

				for (SectionItem item : section.getItems()) {
					// Ids run 1 to N across all items in drawing order, so the same id can name a
					// different item after a filter.
					virtualViewIds.add(virtualId);

					// store mapping from our synthetic id to the child item
					virtualIdToChild.put(virtualId, item);

					// store mapping to the synthetic id from the actual id of the child item
					idToVirtualId.put(item.getId(), virtualId);

					virtualId++;
				}
			}
		}

		@Override
		public void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
			SectionItem childItem = virtualIdToChild.get(virtualViewId);
			if (childItem == null) {
				return;
			}

			// Spoken feedback uses the item's name, not the text drawn in the cell.
			event.setContentDescription(childItem.getName());
		}

		@Override
		public void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
			// retrieve children item or leave if null
			SectionItem childItem = virtualIdToChild.get(virtualViewId);
			if (childItem == null) {
				return;
			}

			node.setContentDescription(childItem.getName());
			node.setText(childItem.getName());
			node.setClassName(SectionItem.class.getName());

			RectF bounds = childItem.getFrame();
			// The bounds come from the frame's left and top plus the current cell size, placed by
			// the last draw.
			node.setBoundsInParent(new Rect((int) bounds.left, (int) bounds.top, (int) (bounds.left + childWidth), (int) (bounds.top + childHeight)));
		}

		@Override
		public boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
			if (action == AccessibilityNodeInfo.ACTION_CLICK) {
				// find the child item we are clicking on
				SectionItem childItem = virtualIdToChild.get(virtualViewId);
				if (childItem == null) {
					return false;
				}

				// find the section the child item comes from
				Section itemSection = null;
				// The section is found by matching ids, taking the first section that holds an
				// item with the same id.
				for (Section section : visibleHeaders) {
					for (SectionItem child : section.getItems()) {
						if (child.getId() == childItem.getId()) {
							itemSection = section;
							break;
						}
					}

					if (itemSection != null) {
						break;
					}
				}

				// notify listener
				if (clickListener != null) {
					clickListener.onSectionClicked(SectionGridView.this, itemSection, childItem);
				}

				// The click counts as handled even when no listener is set.
				return true;
			}

			// Every action other than a click is left unhandled.
			return false;
		}

	}

}
