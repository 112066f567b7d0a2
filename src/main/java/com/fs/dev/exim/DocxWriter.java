/*
 * Holds the settings of a writer whose type is set to "docx" on construction: one Parameter plus
 * several string values and a boolean flag, each stored and returned by plain setters and getters
 * with no checks or conversion. Every field starts as null or false until a setter or assign fills
 * it.
 */
package com.fs.dev.exim;

import com.fs.dev.exim.util.Parameter;

public class DocxWriter extends WriterHandler 
{
	private Parameter parameter = null;
	private String template = null;
	private String provider = null;
	private String keying = null;
	private boolean usagekey = false;
	private String typing = null;
	private String action = null;
	private String reportable = null;
	
	public DocxWriter()
	{
		super();
		init();
	}
	
	private void init()
	{
		setType("docx");
	}

	/**
	 * Left empty, so no field is filled at this step; each value is only what the setters or
	 * assign were given.
	 */
	protected void assignVariables()
		throws Exception
	{
	}
	
	/**
	 * Keeps the reference as passed in, so getParameter returns that same object.
	 */
	public void assign(Parameter parameter) 
	{
		this.parameter = parameter;	
	}
	
	public String getAction()
	{
		return this.action;
	}
	
	public String getKeying()
	{
		return this.keying;
	}
	
	public Parameter getParameter() 
	{
		return this.parameter;
	}
	
	public String getProvider()
	{
		return this.provider;
	}
	
	public String getReportable()
	{
		return this.reportable;
	}
	
	public String getTemplate()
	{
		return this.template;
	}
	
	public String getTyping()
	{
		return this.typing;
	}
	
	public boolean isUsagekey()
	{
		return this.usagekey;
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}
	
	public void setKeying(String keying)
	{
		this.keying = keying;
	}
	
	public void setProvider(String provider)
	{
		this.provider = provider;
	}
	
	public void setReportable(String reportable)
	{
		this.reportable = reportable;
	}
	
	public void setTemplate(String template) 
	{
		this.template = template;
	}

	public void setTyping(String typing)
	{
		this.typing = typing;
	}
	
	public void setUsagekey(boolean usagekey)
	{
		this.usagekey = usagekey;
	}
}
