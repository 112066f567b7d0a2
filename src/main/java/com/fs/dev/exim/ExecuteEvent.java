package com.fs.dev.exim;

import java.util.EventObject;

/**
 * 可执行操作运行前后接口 (Interface of invoker running before and after)
 */
public class ExecuteEvent extends EventObject
{
	public static int UNKNOWN = 0;
	public static int BEFORE = 1;
	public static int AFTER = 2;

	private Object owner;
	private Object datas;
	private int type = UNKNOWN;
	/**
	 * 构造函数 (Constructor)
	 * @param source 对象 (invoker)
	 * @param owner 事件所有者(event owner)
	 * @param datas 事件对象数据(event datas)
	 * @param type UNKNOWN or BEFORE or AFTER
	 */
	public ExecuteEvent(Object source,Object owner,Object datas,int type)
	{
		// EventObject rejects a null source with IllegalArgumentException, so every event needs a
		// non-null source even when owner and datas are null.
		super(source);
		this.owner = owner;
		this.datas = datas;
		this.type = type;
	}
	
	public Object getDatas()
	{
		return datas;
	}

	public Object getOwner()
	{
		return owner;
	}
	/**
	 * 返回事件类型 (return the event type)
	 * @return BEFORE or AFTER or UNKNOWN
	 */
	public int getType() {return type;}
	
	/**
	 * Only the class name, source and owner are printed; datas and type are left out.
	 */
	public String toString()
	{
		return new StringBuilder().append(getClass().getName()).append("{source=")
			          .append(getSource()).append(",owner=").append(owner).append("}").toString();
	}
}
