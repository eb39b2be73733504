/*
 * Builds the grid of print-template previews for one category. newInstance stores the category in
 * the fragment arguments, onCreate reads it back into category, and onViewCreated builds a list of
 * name and image URL pairs and hands it to a TemplateAdapter on the recycler view. Each URL is the
 * template base followed by a fixed relative path. A missing or unknown category yields an empty
 * list. Names come from string resources, so they follow the device locale.
 */
package app.print.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.print.model.GuideItem;
import app.template.TemplateAdapter;
import app.util.ApiServiceFactory;

import com.jalleno.cattleprinter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the print templates of one category as a grid.
 */
public class GuideFragment extends Fragment {

    /**
     * Bundle key for the category; newInstance writes under it and onCreate reads under it.
     */
    private static final String ARG_CATEGORY = "param1";
    /**
     * Second argument key; newInstance stores an empty string under it.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set by onCreate; stays null when the fragment has no arguments, which leaves the grid empty.
     */
    public String category;

    /**
     * Looked up in onViewCreated from the inflated layout.
     */
    public RecyclerView recyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GuideFragment() {
    }

    /**
     * Putting the category in arguments lets it survive recreation, when the fragment manager uses
     * the empty constructor and restores the arguments.
     */
    public static GuideFragment newInstance(String category) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        args.putString(ARG_PARAM2, "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment was built with the constructor alone, and category
        // then stays null.
        if (getArguments() != null) {
            category = getArguments().getString(ARG_CATEGORY);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_template, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // The order of the add calls below is the order of the list passed to the adapter.
        List<GuideItem> guideItems = new ArrayList<>();
        // Origin of the preview images: a setting that defaults to the code's host.
        String templateBase = ApiServiceFactory.templateBaseUrl();

        // The constant is the receiver, so a null category falls through every branch without
        // throwing. This category adds five items.
        if ("schedule".equals(category)) {
            String name = getString(R.string.daily_schedule);
            // No separator is inserted before the relative path, so templateBase must end with a
            // slash for the URLs to join correctly.
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/0rijihuabiao.jpg"));
            name = getString(R.string.seven_day_plan);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/07rijihua.jpg"));
            name = getString(R.string.weekly_schedule);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/0zhoujihua.jpg"));
            name = getString(R.string.scheduled_tasks);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/0jihuarenwu.jpg"));
            name = getString(R.string.monthly_summary);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/0yuezhongjie.jpg"));
        } else if ("study".equals(category)) {
            String name = getString(R.string.essay_paper);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/1zuowenzhi.jpg"));
            name = getString(R.string.english_word_paper);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/1yingwenzhi.jpg"));
            name = getString(R.string.english_practice_paper);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/1yingwenlianxi.jpg"));
            name = getString(R.string.recite_words1);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/1BDC1.jpg"));
            name = getString(R.string.recite_words2);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/1BDC2.jpg"));
            name = getString(R.string.school_timetable);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/1kechengbiao.jpg"));
            name = getString(R.string.wrong_question_book);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/1cuotiben.jpg"));
        } else if ("practise_calligraphy".equals(category)) {
            String name = getString(R.string.square);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/2fangge.jpg"));
            name = getString(R.string.horizontal_grid_line);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/2henggexian.jpg"));
            name = getString(R.string.mizi_grid);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/2mizige.jpg"));
            name = getString(R.string.tianzi_grid);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/2tianzige.jpg"));
            name = getString(R.string.pinyin);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/2pinyin.jpg"));
        } else if ("create".equals(category)) {
            String name = getString(R.string.storyboard_paper1);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/3fenjingzhi1.jpg"));
            name = getString(R.string.storyboard_paper2);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/3fenjingzhi2.jpg"));
        } else if ("checklist_clock_in".equals(category)) {
            String name = getString(R.string.daily_clock_in);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/4ridaka.jpg"));
            name = getString(R.string.horizontal_list);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/4qingdanhengxiang.jpg"));
            name = getString(R.string.vertical_list);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/4qingdanshuxiang.jpg"));
        } else if ("finance".equals(category)) {
            String name = getString(R.string.bookkeeping_book);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/5jizhangben.jpg"));
            name = getString(R.string.receipt);
            guideItems.add(new GuideItem(name, templateBase + "printer/static/model/learn/5shouju.jpg"));
        }

        // One column makes the grid a single vertical list; a larger value puts that many
        // templates per row.
        int columns = 1;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        TemplateAdapter rvAdapter = new TemplateAdapter(guideItems);
        // A recreated view runs onViewCreated again and gets a freshly built list.
        recyclerView.setAdapter(rvAdapter);
    }

}
