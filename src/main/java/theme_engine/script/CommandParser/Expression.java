/*
 * A recursive-descent parser that evaluates as it reads. Each precedence level is one method that
 * calls the next tighter one, and mPosition is the shared cursor. evaluate starts from the loosest
 * level and requires the whole text to be used.
 */
package theme_engine.script.CommandParser;

/**
 * The expression of a Command value or an IF judge, worked out in float: numbers, true/false,
 * variables (their mFValue), parentheses, unary - and !, * / %, + -, comparisons (== != &gt; &gt;=
 * &lt; &lt;=), &amp;&amp; and ||, loosest last. Comparisons and logic give 1 or 0. An unknown
 * variable or bad text throws IllegalArgumentException.
 */
class Expression {

	private final String mText;
	private final CommandExec mExec;
	private int mPosition;

	private Expression(String text,CommandExec exec){
		mText=text;
		mExec=exec;
	}

	static float evaluate(String text,CommandExec exec){
		Expression expression=new Expression(text, exec);
		float value=expression.or();
		expression.skipSpaces();
		if(expression.mPosition<text.length()){
			throw expression.error();
		}
		return value;
	}

	private float or(){
		float value=and();
		// Both sides are always evaluated, so "1 || missing" still throws for the unknown
		// variable; the same holds for &&.
		while(take("||")){
			float right=and();
			value=(value!=0||right!=0)?1:0;
		}
		return value;
	}

	private float and(){
		float value=comparison();
		while(take("&&")){
			float right=comparison();
			value=(value!=0&&right!=0)?1:0;
		}
		return value;
	}

	/**
	 * Only one comparison per level: "1 < 2 < 3" stops after "1 < 2", and evaluate rejects the
	 * rest.
	 */
	private float comparison(){
		float value=sum();
		if(take("==")){
			return value==sum()?1:0;
		}else if(take("!=")){
			return value!=sum()?1:0;
		}else if(take(">=")){
			return value>=sum()?1:0;
		}else if(take("<=")){
			return value<=sum()?1:0;
		}else if(take(">")){
			return value>sum()?1:0;
		}else if(take("<")){
			return value<sum()?1:0;
		}
		return value;
	}

	private float sum(){
		float value=product();
		while(true){
			// Left to right: "5 - 2 - 1" gives 2.
			if(take("+")){
				value+=product();
			}else if(take("-")){
				value-=product();
			}else{
				return value;
			}
		}
	}

	private float product(){
		float value=unary();
		while(true){
			if(take("*")){
				value*=unary();
			}else if(take("/")){
				// Float division never throws: "1 / 0" gives Infinity, and "0 / 0" or "1 % 0"
				// gives NaN.
				value/=unary();
			}else if(take("%")){
				value%=unary();
			}else{
				return value;
			}
		}
	}

	private float unary(){
		// Binds tighter than * and /, so "-2 * 3" is (-2)*3. "!0" gives 1 and "!5" gives 0.
		if(take("-")){
			return -unary();
		}else if(take("!")){
			return unary()==0?1:0;
		}
		return primary();
	}

	private float primary(){
		if(take("(")){
			float value=or();
			if(!take(")")){
				throw error();
			}
			return value;
		}
		int start=mPosition;
		// A number starts with a digit or '.' and has no sign or exponent. Text like "1.2.3"
		// reaches parseFloat and throws NumberFormatException, which is an
		// IllegalArgumentException.
		if(start<mText.length()&&(Character.isDigit(mText.charAt(start))||mText.charAt(start)=='.')){
			while(mPosition<mText.length()&&(Character.isDigit(mText.charAt(mPosition))||mText.charAt(mPosition)=='.')){
				mPosition++;
			}
			return Float.parseFloat(mText.substring(start, mPosition));
		}
		// Names take letters, digits and '_'; digits were handled above, so a name starts with a
		// letter or '_'.
		while(mPosition<mText.length()&&(Character.isLetterOrDigit(mText.charAt(mPosition))||mText.charAt(mPosition)=='_')){
			mPosition++;
		}
		String name=mText.substring(start, mPosition);
		// Empty when the next character can start nothing, such as ")" or the end of the text.
		if(name.length()==0){
			throw error();
		}else if("true".equals(name)){
			return 1;
		}else if("false".equals(name)){
			return 0;
		}
		ParameterObject variable=mExec.get(name);
		if(variable==null){
			throw new IllegalArgumentException("unknown variable "+name+" in \""+mText+"\"");
		}
		return variable.mFValue;
	}

	/**
	 * Consumes token when it comes next.
	 */
	private boolean take(String token){
		skipSpaces();
		// A plain prefix match: a single "&" is not taken, is left in the text, and makes evaluate
		// fail.
		if(mText.startsWith(token, mPosition)){
			mPosition+=token.length();
			return true;
		}
		return false;
	}

	private void skipSpaces(){
		while(mPosition<mText.length()&&Character.isWhitespace(mText.charAt(mPosition))){
			mPosition++;
		}
	}

	private IllegalArgumentException error(){
		return new IllegalArgumentException("bad expression at "+mPosition+" in \""+mText+"\"");
	}
}
