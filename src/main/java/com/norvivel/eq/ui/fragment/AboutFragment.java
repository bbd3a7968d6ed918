/*
 * Shows an about screen with the version name and an HTML text, and reacts to taps on four rows.
 * The rows replay the welcome screen, open the rating page, and open the website or a social
 * profile in the in-app browser, with the last two chosen by locale. onCreateView binds the views
 * first, then initView wires the listeners and the text, then initData fills in the version, so
 * both can use the bound fields.
 */
package com.norvivel.eq.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvivel.core.base.BaseFragment;
import com.norvivel.core.utils.NetworkUtils;
import com.norvivel.eq.AppStart;
import com.norvivel.eq.BaseContext;
import com.norvivel.eq.ui.PageNavigator;
import com.norvivel.eqpro.R;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.tv_version_name)
    TextView mTvVersionName;
    @BindView(R.id.tv_html)
    TextView tv_html;

    @Override
    public void initData() {
        mTvVersionName.setText("v " + NetworkUtils.getVersionName());
    }

    @Override
    public void initView(View root) {
        // The fragment itself is the listener, and onClick routes each tap by view id.
        root.findViewById(R.id.rl_welcome).setOnClickListener(this);
        root.findViewById(R.id.rl_grade).setOnClickListener(this);
        root.findViewById(R.id.tv_kyhsite).setOnClickListener(this);
        root.findViewById(R.id.tv_kyhsite_wb).setOnClickListener(this);
        // about_text holds HTML markup, which Html.fromHtml turns into styled text.
        tv_html.setText(Html.fromHtml(getString(R.string.about_text)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_welcome:// 欢迎页
                Intent splash = new Intent(getActivity(), AppStart.class);
                splash.putExtra("isFromOther", true);
                startActivity(splash);
                break;
            case R.id.rl_grade:// 评分
                NetworkUtils.openRatingPage(getActivity());
                break;
            case R.id.tv_kyhsite:// 打开官网
                // The path segment is "cn" or "en" by locale, and ".html" is appended when the
                // page is opened.
                String domain = "https://www.sample-studio.example/" + (BaseContext.isChineseLocale() ? "cn" : "en");
                PageNavigator.openBrowser(getActivity(), domain + ".html", false, true);
                break;
            case R.id.tv_kyhsite_wb:// 打开微博或推特主页
                // The locale chooses which of the two social profile pages opens.
                if (BaseContext.isChineseLocale()) {
                    PageNavigator.openBrowser(getActivity(), "http://weibo.com/samplestudio", false, true);
                } else {
                    PageNavigator.openBrowser(getActivity(), "http://twitter.com/samplestudio", false, true);
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding must come before initView and initData, because both use the bound TextViews.
        ButterKnife.bind(this, root);
        initView(root);
        initData();
        return root;
    }
}
