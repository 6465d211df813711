/*
 * Plain holder for one order row, with fields mapped one-to-one to the orderlist columns.
 * BeldelinDBManager.add reads every field except id, and the database assigns id when a row is
 * inserted.
 */
package com.beldelin.platform.android;

public class BeldelinOrderListEntity { 
	/**
	 * Not read by add; it only holds a row id set by the caller.
	 */
	private int id; 
	/**
	 * Every string field starts as "", so add binds empty text rather than null unless a setter
	 * was given null. The NOT NULL columns user_id, user_name, order_date and order_channel then
	 * accept an entity whose setters were never called.
	 */
	private String uniqueId = "";
	private String user_id = ""; 
	private String user_name = ""; 
	private String orderDate = "";
	private String orderChannel = "";
	private String orderInfo1 = "";
	private String orderInfo2 = "";
	private String orderInfo3 = "";
	private String orderInfo4 = "";
	private String orderInfo5 = "";

	public int getId() { 
	 return id; 
	} 
	
	public void setId(int id) { 
	 this.id = id; 
	} 	
	
	public String getUniqueId() { 
		return uniqueId; 
	} 
	
	public void setUniqueId(String uniqueId) { 
	 this.uniqueId = uniqueId; 
	}
	
	public String getUserId() { 
	    return user_id; 
	} 
	
	public void setUserId(String user_id) { 
	 this.user_id = user_id; 
	} 

	public String getUserName() { 
		return user_name ; 
	} 
	
	public void setUserName(String user_name) { 
	 this.user_name = user_name; 
	} 
	
	public String getOrderDate() { 
	   return orderDate; 
	} 
	
	public void setOrderDate(String orderDate) { 
        this.orderDate = orderDate; 
	} 

	public String getOrderChannel() { 
	   return orderChannel; 
	} 
	
	public void setOrderChannel(String orderChannel) { 
        this.orderChannel = orderChannel; 
	} 	
	public String getOrderInfo1() { 
		   return orderInfo1; 
		} 
		
		public void setOrderInfo1(String orderInfo1) { 
	        this.orderInfo1 = orderInfo1; 
		} 
		public String getOrderInfo2() { 
			   return orderInfo2; 
			} 
			
			public void setOrderInfo2(String orderInfo2) { 
		        this.orderInfo2 = orderInfo2; 
			}
			public String getOrderInfo3() { 
				   return orderInfo3; 
				} 
				
				public void setOrderInfo3(String orderInfo3) { 
			        this.orderInfo3 = orderInfo3; 
				}
				public String getOrderInfo4() { 
					   return orderInfo4; 
					} 
					
					public void setOrderInfo4(String orderInfo4) { 
				        this.orderInfo4 = orderInfo4; 
					}
					public String getOrderInfo5() { 
						   return orderInfo5; 
						} 
						
						public void setOrderInfo5(String orderInfo5) { 
					        this.orderInfo5 = orderInfo5; 
						}						
	
}
