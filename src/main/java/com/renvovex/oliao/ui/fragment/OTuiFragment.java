/*
 * Hosts four ordering tabs, each showing its own child fragment in the otui_content area through
 * the child FragmentManager. Button clicks map to tabs 1 to 4 and go through setTabSelection. In
 * one transaction it hides every child created so far, then adds the chosen child on first use or
 * shows the kept one. The static flag remembers the selected tab across instances so onCreateView
 * can restore it, and changeOtherBack reads it as the previous tab to unpaint that button.
 * onDetach clears the platform Fragment's private child manager field by reflection.
 */
package com.renvovex.oliao.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvovex.oliao.R;

import java.lang.reflect.Field;

public class OTuiFragment extends Fragment implements android.view.View.OnClickListener{
	/**
	 * Static, so every instance shares it and it outlives recreation. 0 means no tab chosen yet,
	 * and 1 to 4 match the tabs. Buttons are repainted only when the requested tab differs from
	 * this value, so onCreateView clears it before selecting the kept tab on the new buttons.
	 */
	private static int flag=0;//标志当前状态
	/**
	 * 四个TAB分别为默认排序，关注，积分，拨打电话数量.
	 */
	private Button btn_orderbydefault;
	private Button btn_orderbyfollows;
	private Button btn_orderbyscores;
	private Button btn_orderbyphonetime;
	/**
	 * ChildFragmentManager中tab对应的的fragment
	 */
	private OrderByDefaultFragment obdfrag;//默认排序fragment
	/**
	 * Each child stays null until its tab is first chosen; after that the same instance is only
	 * hidden and shown, and hideFragments skips the null ones.
	 */
	private OrderByFollowsFragment obffrag;//关注
	private OrderByScoresFragment obsfrag;//积分
	private OrderByPhonetimeFragment obpfrag;//拨打电话
	
	/**
	 * Set in onCreateView before setTabSelection runs, since every tab change begins its
	 * transaction on this manager.
	 */
	private FragmentManager fragManager;//嵌套的FragmentManager   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView=inflater.inflate(R.layout.otui_fragment, container,false);
		btn_orderbydefault=(Button)convertView.findViewById(R.id.order_by_default);
		btn_orderbyfollows=(Button)convertView.findViewById(R.id.order_by_follows);
		btn_orderbyscores=(Button)convertView.findViewById(R.id.order_by_scores);
		btn_orderbyphonetime=(Button)convertView.findViewById(R.id.order_by_phonetime);
		btn_orderbydefault.setOnClickListener(this);
		btn_orderbyfollows.setOnClickListener(this);
		btn_orderbyscores.setOnClickListener(this);
		btn_orderbyphonetime.setOnClickListener(this);
		fragManager=getChildFragmentManager();
		// 新的按钮还没有选中状态：清零flag，使上次选中的tab重新绘制
		int tab=flag;
		flag=0;
		// Example: a previous instance left flag at 3, so tab is 3; with flag now 0,
		// setTabSelection(3) paints the scores button selected, changeOtherBack changes nothing,
		// and flag returns to 3. On the first creation tab is 0, which takes the default branch
		// and selects tab 1.
		setTabSelection(tab);
		return convertView;
	}

	/**
	 * 根据flag用新的子fragment替换内容区，并设置对应tab为选中状态
	 */
	private void setDefaultOrderChildFragment(int flag){
		// Unlike setTabSelection, this replaces the content with a new child each time. Cases 0
		// and 1 both pick the default order, the default branch covers 4 and any other value, and
		// no other button is unpainted.
		FragmentTransaction cft=getChildFragmentManager().beginTransaction();
		switch (flag) {
		case 0:
			obdfrag = new OrderByDefaultFragment();
			cft.replace(R.id.otui_content, obdfrag);
			btn_orderbydefault.setBackgroundResource(R.drawable.order_default_selected);
			break;
		case 1:
			obdfrag = new OrderByDefaultFragment();
			cft.replace(R.id.otui_content, obdfrag);
			btn_orderbydefault.setBackgroundResource(R.drawable.order_default_selected);
			break;
		case 2:
			obffrag = new OrderByFollowsFragment();
			cft.replace(R.id.otui_content, obffrag);
			btn_orderbyfollows.setBackgroundResource(R.drawable.order_follows_selected);
			break;
		case 3:
			obsfrag = new OrderByScoresFragment();
			cft.replace(R.id.otui_content, obsfrag);
			btn_orderbyscores.setBackgroundResource(R.drawable.order_score_selected);
			break;
		default:
			obpfrag = new OrderByPhonetimeFragment();
			cft.replace(R.id.otui_content, obpfrag);
			btn_orderbyphonetime.setBackgroundResource(R.drawable.order_phonetime_selected);
			break;
		}
		cft.commit();
	}
	
	/**
	 * 通过反射将mChildFragmentManager置空
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Sets the private mChildFragmentManager of the platform Fragment class to null on
			// this instance. If the field is missing or not accessible, the exception is only
			// printed and detaching goes on.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 监听tab的事件
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_by_default:
			setTabSelection(1);
			break;
		case R.id.order_by_follows:
			setTabSelection(2);
			break;
		case R.id.order_by_scores:
			setTabSelection(3);
			break;
		case R.id.order_by_phonetime:
			// This case falls through into default, which only breaks.
			setTabSelection(4);
		default:
			break;
		}
	}

	private void setTabSelection(int tab) {
		// All children are hidden and the chosen one is added or shown in a single commit, so only
		// that child is visible afterwards.
		FragmentTransaction transaction = fragManager.beginTransaction();
		hideFragments(transaction);    
		switch (tab) {
		case 1: 
			if(obdfrag==null){
				obdfrag=new OrderByDefaultFragment();
				transaction.add(R.id.otui_content, obdfrag);
			}else{
				transaction.show(obdfrag);	
			}
			// The button is repainted only when the tab changes. changeOtherBack runs before flag
			// is updated, so it unpaints the old tab: with flag 2, choosing tab 3 selects scores,
			// unselects follows, then sets flag to 3.
			if(!(flag==1)){
				btn_orderbydefault.setBackgroundResource(R.drawable.order_default_selected);
				changeOtherBack();
				flag=1;
			}
			break;
		case 2:
			if(obffrag==null){
				obffrag=new OrderByFollowsFragment();
				transaction.add(R.id.otui_content, obffrag);
			}else{
				transaction.show(obffrag);	
			}
			if(!(flag==2)){
				btn_orderbyfollows.setBackgroundResource(R.drawable.order_follows_selected);
				changeOtherBack();
				flag=2;
			}
			break;
		case 3:
			if(obsfrag==null){
				obsfrag=new OrderByScoresFragment();
				transaction.add(R.id.otui_content, obsfrag);
			}else{
				transaction.show(obsfrag);	
			}
			if(!(flag==3)){
				btn_orderbyscores.setBackgroundResource(R.drawable.order_score_selected);
				changeOtherBack();
				flag=3;
			}
			break;
		case 4:
			if(obpfrag==null){
				obpfrag=new OrderByPhonetimeFragment();
				transaction.add(R.id.otui_content, obpfrag);
			}else{
				transaction.show(obpfrag);	
			}
			if(!(flag==4)){
				btn_orderbyphonetime.setBackgroundResource(R.drawable.order_phonetime_selected);
				changeOtherBack();
				flag=4;
			}
			break;
		default:
			// Any value outside 1 to 4, such as 0 after onCreateView, selects the default tab;
			// changeOtherBack is not called, so no other button is unpainted.
			if(obdfrag==null){
				obdfrag=new OrderByDefaultFragment();
				transaction.add(R.id.otui_content, obdfrag);
			}else{
				transaction.show(obdfrag);	
			}
			btn_orderbydefault.setBackgroundResource(R.drawable.order_default_selected);
			flag=1;
			break;
		}
		transaction.commit();
	}
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (obdfrag != null) {
			transaction.hide(obdfrag);
		}
		if (obffrag != null) {
			transaction.hide(obffrag);
		}
		if (obsfrag != null) {
			transaction.hide(obsfrag);
		}
		if (obpfrag != null) {
			transaction.hide(obpfrag);
		}
	}

	/**
	 * flag must still hold the previous tab when this runs; 0 or any other value outside 1 to 4
	 * changes no button.
	 */
	private void changeOtherBack() {
		switch (flag) {
		case 1:
			btn_orderbydefault.setBackgroundResource(R.drawable.order_default_unselect);
			break;
		case 2:
			btn_orderbyfollows.setBackgroundResource(R.drawable.order_follows_unselect);
			break;
		case 3:
			btn_orderbyscores.setBackgroundResource(R.drawable.order_score_unselect);
			break;
		case 4:
			btn_orderbyphonetime.setBackgroundResource(R.drawable.order_phonetime_unselect);
			break;
		default:
			break;
		}
	}
	
}
