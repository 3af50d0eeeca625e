/*
 * Evaluates JavaScript expressions in a hidden WebView and hands each result to the callbacks
 * registered for that expression text. InitScript must run first; it creates the WebView, defines
 * a page function execute, and exposes a bridge named "EvalUtil" whose back method returns results
 * to Java. eval stores the callback under the expression and loads a javascript: URL. back then
 * fires and removes every callback for that expression, and both sides share one lock.
 */
package com.dalranix.core.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalranix.core.app.ExApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class EvalUtil {
	
	public static WebView webView;
	
	private static HashMap<String,ArrayList<Callback>> backs = new HashMap<String, ArrayList<Callback>>();
	
	private static final Object mLock = new Object(); 
	
	/**
	 * The expression is inserted twice, once as code whose value is passed back and once inside
	 * single quotes as the lookup key. It therefore must not contain a single quote or a line
	 * break.
	 */
	public static void eval(String exp,Callback callback){
		synchronized(mLock){
			webView.clearFormData();
			ArrayList<Callback> l = backs.get(exp);
			if(l==null){
				l = new ArrayList<EvalUtil.Callback>();
				backs.put(exp, l);
			}
			l.add(callback);
			
			webView.loadUrl("javascript:execute("+exp+",'"+exp+"');");
		}
	}
	
	public static interface Callback{
		public void onGet(String value);
	}
	
	public static void InitScript(){
		 
		if(webView==null){
 			webView = new WebView(ExApplication.Get());
 			webView.getSettings().setJavaScriptEnabled(true);  
	        webView.addJavascriptInterface(new Object(){
	        	@JavascriptInterface
	        	public void back(String v,String exp){
	        		synchronized (mLock) {
	        			ArrayList<Callback> l = backs.get(exp);
	    				if(l!=null){
	    					for(Callback cb:l)
	    						cb.onGet(v);
	    				}
	    				backs.remove(exp);
					}
	        	}
	        }, "EvalUtil");  
	        webView.loadData("<script type=\"text/javascript\">\n" +
	        		" function execute(value,exp){\n " +
	        		"window.EvalUtil.back(value,exp);\n" +
	        		"}\n"+
	        		"</script>", "text/html", "utf-8"); 
		}
	}
 
}
