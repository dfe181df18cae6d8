/*
 * Builds the fixed StrEdit objects for the dialog's prefix, suffix and find/replace modes. Each
 * method assembles a pattern list and an ordered replacement list, then passes both with the case
 * flag to StrEditFactory.newStrEdit. CopyReplacementComponent indexes refer to positions in that
 * pattern list.
 */
package com.solneno.gui.stredit;

import com.solneno.util.ObjectUtil;
import com.solneno.util.stredit.AnyStringPatternComponent;
import com.solneno.util.stredit.CopyReplacementComponent;
import com.solneno.util.stredit.GenerateReplacementComponent;
import com.solneno.util.stredit.LiteralPatternComponent;
import com.solneno.util.stredit.LiteralReplacementComponent;
import com.solneno.util.stredit.StrEdit;
import com.solneno.util.stredit.StrEditFactory;

import java.util.ArrayList;
import java.util.List;

public class StrEditHelper
{
	/**
	 * The replacement order puts the generated or literal part before the copy of component 0.
	 * With an empty prefix and Generate unchecked, only the copy remains.
	 */
	public static StrEdit createPrefixEditor(String prefix, boolean autoGen, boolean ignoreCase)
	{
		List p = new ArrayList(1);	
		p.add( new AnyStringPatternComponent() );
		List r = new ArrayList(2);
		if ( autoGen )
			r.add( new GenerateReplacementComponent() );
		else
		if ( !ObjectUtil.isEmpty(prefix) )
			r.add( new LiteralReplacementComponent(prefix) );
		r.add( new CopyReplacementComponent(0) );
		return StrEditFactory.newStrEdit(p,r, ignoreCase);
	}
		
	public static StrEdit createSuffixEditor(String suffix, boolean autoGen, boolean ignoreCase)
	{
		List p = new ArrayList(1);	
		p.add( new AnyStringPatternComponent() );
		List r = new ArrayList(2);
		// The copy comes first, so any literal or generated text lands after the original.
		r.add( new CopyReplacementComponent(0) );
		if ( autoGen )
			r.add( new GenerateReplacementComponent() );
		else
		if ( !ObjectUtil.isEmpty(suffix) )
			r.add( new LiteralReplacementComponent(suffix) );		
		return StrEditFactory.newStrEdit(p,r, ignoreCase);
	}
	
	/**
	 * Example: find "-" and replace "_" give the pattern [any, "-", any] and the replacements
	 * [copy 0, "_", copy 2]. An empty find yields a single any-string pattern with no copies, so
	 * only the generated or literal part is left. If the replacement text is also empty, the
	 * replacement list is empty.
	 */
	public static StrEdit createReplaceEditor(String find, String replaceWith, boolean autoGen, boolean ignoreCase)
	{
		List p = new ArrayList(3);	
		boolean hasOldString = !ObjectUtil.isEmpty(find);
		if ( hasOldString )
		{
			p.add( new AnyStringPatternComponent() );
			p.add( new LiteralPatternComponent(find) );
			p.add( new AnyStringPatternComponent() );
		}		
		else
		{
			p.add( new AnyStringPatternComponent() );
		}
		List r = new ArrayList(3);
		if ( hasOldString )
			r.add( new CopyReplacementComponent(0) );
		if ( autoGen )
			r.add( new GenerateReplacementComponent(hasOldString ? 1 : 0) );
		else
		if ( !ObjectUtil.isEmpty(replaceWith) )
			r.add( new LiteralReplacementComponent(replaceWith) );
		if ( hasOldString )
			r.add( new CopyReplacementComponent(2) );
		return StrEditFactory.newStrEdit(p,r, ignoreCase);
	}	
}
