/*
 * Checks SectionGridView against two sections: Math with three items and Science with one. setUp
 * installs them, records every click as a section and item pair, and lays the grid out at 320px.
 * The tests then tap cells, filter the visible sections, swap the headers, restyle the paints and
 * narrow the width. A last test checks StringSimilarity's scores on its own.
 */
package com.obvono.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.customview.widget.ExploreByTouchHelper;

import com.obvono.learningtools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Section;
import unnamed.SectionItem;
import unnamed.StringSimilarity;

/**
 * SectionGridView: taps on cells, the filter and its fuzzy matching. At the default sizes a 320px
 * width gives two 140px columns; "Math" has its cells at y 46..82 and 92..128.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionGridViewTest {
    private SectionGridView grid;
    private final Section math = new Section("Math", 1);
    /**
     * Each click adds two entries, section then item, so one tap grows the list by exactly two.
     */
    private final List<Object> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        math.addItem(new SectionItem("Algebra", 10));
        // This item has a short title and a longer second string; the filter test finds it through
        // "Geom", which only the longer string contains.
        math.addItem(new SectionItem("Geo", "Geometry", 11));
        math.addItem(new SectionItem("Calculus", 12));
        Section science = new Section("Science", 2);
        science.addItem(new SectionItem("Biology", 20));
        grid = new SectionGridView(RuntimeEnvironment.getApplication());
        grid.setHeaders(new ArrayList<>(Arrays.asList(math, science)));
        grid.setOnSectionClickedListener(new SectionGridView.SectionClickListener() {
            @Override
            public void onSectionClicked(SectionGridView view, Section section, SectionItem child) {
                clicked.add(section);
                clicked.add(child);
            }
        });
        layout(320);
    }

    private void layout(int width) {
        // Height spec 0 means UNSPECIFIED with size 0, so the grid picks its own height from its
        // rows; the layout then uses that measured height.
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, width, grid.getMeasuredHeight());
        ControlsTest.snapshot(grid);
    }

    private List<String> visibleTitles() {
        List<String> titles = new ArrayList<>();
        // Each title is joined with its item count, so "Math1" means Math filtered down to a
        // single item.
        for (Section section : grid.visibleHeaders) titles.add(section.getTitle() + section.getItems().size());
        return titles;
    }

    @Test
    public void tapOnACellReportsItsSectionAndItem() {
        // x 200 falls in the second 140px column and y 60 in Math's first row (46..82), so the tap
        // hits item 1, Geo.
        ControlsTest.tap(grid, 200, 60);
        assertEquals(Arrays.asList(math, math.getItems().get(1)), clicked);
        // y 10 lies above Math's first row, on the header, so no click is recorded and the
        // accessibility helper finds no virtual view there.
        ControlsTest.tap(grid, 20, 10);
        assertEquals(2, clicked.size());
        assertEquals(ExploreByTouchHelper.INVALID_ID, grid.accessHelper.getVirtualViewAt(20, 10));
    }

    @Test
    public void filterKeepsMatchingSectionsAndItems() {
        // "sci" matches the Science title and keeps its single item, while Math drops out.
        grid.applyFilter("sci");
        assertEquals(Arrays.asList("Science1"), visibleTitles());
        grid.applyFilter("Geom");
        assertEquals(Arrays.asList("Math1"), visibleTitles());
        // Fuzzy search is on by default, so the misspelt "biologi" still keeps Science; once it is
        // turned off, the same text matches nothing.
        grid.applyFilter("biologi");
        assertEquals(Arrays.asList("Science1"), visibleTitles());
        grid.setFuzzySearch(false);
        grid.applyFilter("biologi");
        assertTrue(visibleTitles().isEmpty());
        // A blank filter restores the full list: visibleHeaders becomes the very headers object,
        // not a filtered copy.
        grid.applyFilter(" ");
        assertSame(grid.headers, grid.visibleHeaders);
        // a search before the subjects arrive
        new SectionGridView(RuntimeEnvironment.getApplication()).applyFilter("sci");
    }

    @Test
    public void newHeadersResizeTheGrid() {
        // Replacing two sections with one and laying out again at the same width must give a
        // shorter grid.
        int height = grid.getHeight();
        grid.setHeaders(new ArrayList<>(Arrays.asList(math)));
        layout(320);
        assertTrue(grid.getHeight() < height);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizesAndColoursReachThePaints() {
        // The xhdpi qualifier sets density 2, so every dp size doubles in the paints.
        SectionGridView styled = new SectionGridView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.sectionHeaderTextSize, "20dp").build());
        // 20dp at density 2
        assertEquals(40f, styled.headerPaint.getTextSize(), 0.01f);
        // The setters take dp as well: 10 becomes 20px and 8 becomes 16px at this density.
        styled.setHeaderFontSize(10);
        styled.setChildFontSize(8);
        styled.setHeaderTextColor(Color.RED);
        assertEquals(20f, styled.headerPaint.getTextSize(), 0.01f);
        assertEquals(16f, styled.childPaint.getTextSize(), 0.01f);
        assertEquals(Color.RED, styled.headerPaint.getColor());
    }

    @Test
    public void aNarrowGridStillLaysOutOneColumn() {
        // At 50px not even one 140px column fits, yet columns stays at 1 and the grid still gets a
        // height.
        layout(50);
        assertEquals(1, grid.columns);
        assertTrue(grid.getHeight() > 0);
    }

    @Test
    public void similarityIsNormalisedLevenshtein() {
        // The score is one minus the edit distance over the longer length. kitten to sitting needs
        // 3 edits over 7 characters, giving 1 - 3/7. Two empty strings score 1, and three
        // all-different characters score 0.
        StringSimilarity similarity = new StringSimilarity();
        assertEquals(1.0, similarity.similarity("", ""), 1e-9);
        assertEquals(1.0 - 3.0 / 7, similarity.similarity("kitten", "sitting"), 1e-9);
        assertEquals(0.0, similarity.similarity("abc", "xyz"), 1e-9);
    }
}
