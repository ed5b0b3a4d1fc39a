/*
 * Orders EmployeeModel objects by sort letters: equal letters tie, "@" entries come first, "#"
 * entries come last, and all other letters compare as strings.
 */
package com.pelrenia.originalitytreasure.widget.SortedLetterList;

import com.pelrenia.originalitytreasure.model.EmployeeModel;

import java.util.Comparator;

/**
 * 排序
 */
public class PinyinComparator implements Comparator<EmployeeModel> {

	public int compare(EmployeeModel o1, EmployeeModel o2) {
		
		if (o1.getSortLetters() != null && o1.getSortLetters().equals(o2.getSortLetters()))
		{
			return 0;
		}
		// The equality check above runs first, so two "@" or two "#" entries tie instead of
		// reaching these branches.
		if (("@").equals(o1.getSortLetters())|| "#".equals(o2.getSortLetters()))
		{
			return -1;
		}else if ("#".equals(o1.getSortLetters())||"@".equals(o2.getSortLetters()))
		{
			return 1;
		}else 
		{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
		
	}

}
