/*
 * Thin wrappers over Class.getMethod and Method.invoke. Being getMethod, they find public methods
 * only, including inherited ones. callMethod and findMethod print and swallow every exception and
 * return null. invokeMethod instead lets access and invocation exceptions reach its caller.
 */
package com.cydalin.newpowerselfie.compat;

import java.lang.reflect.Method;

/**
 * 工具类，调用反射
 *
 */
 public final class ReflectionUtils{

      
      /**
       * Looks up and invokes in one step. A null result means the lookup or call failed, or the
       * method itself returned null or void.
       */
      public static Object callMethod(Class objectClass, Object object, 
                String methodName, Class[] parameterTypes, Object[] parameterValues){
          Object obj = null;
          try{
              Method method = objectClass.getMethod(methodName, parameterTypes);
              if(method != null){
                   obj = method.invoke(object, parameterValues);
              }
          }catch(Exception e){
            e.printStackTrace();
          }
          return obj;
      }
      
      public static Method findMethod(Class objectClass, String methodName, Class[] parameterTypes) {
    	    Method method = null;
    	    try {
    	    	method = objectClass.getMethod(methodName, parameterTypes);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	    
    	    return method;
    	}

      public static Object invokeMethod(Method method, Object object, Object[] parameterValues) 
				throws java.lang.IllegalAccessException, java.lang.reflect.InvocationTargetException {
    	    // A null method returns null without invoking anything, so it looks the same as a void
    	    // method.
    	    if (method != null) {
    	    	return method.invoke(object, parameterValues);
    	    } 
    	    return null;
    }
}
