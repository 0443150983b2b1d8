// Stand-in for the host platform's dynamic bean access: bean properties by name through java.beans introspection.
package atg.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes bean properties by name.
 */
public class DynamicBeans
{
  /**
   * Read a property
   * @param pBean the bean
   * @param pName the property name
   * @return the value (primitives boxed)
   * @exception PropertyNotFoundException when the bean has no readable property of that name
   */
  public static Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException {
    Method getter = findDescriptor(pBean, pName).getReadMethod();
    if (getter == null)
      throw new PropertyNotFoundException("Property " + pName + " of " + pBean.getClass().getName()
                                          + " cannot be read");
    return invoke(getter, pBean, new Object[0], pName);
  }

  /**
   * Write a property
   * @param pBean the bean
   * @param pName the property name
   * @param pValue the value (boxed for primitive properties)
   * @exception PropertyNotFoundException when the bean has no writable property of that name
   */
  public static void setPropertyValue(Object pBean, String pName, Object pValue) throws PropertyNotFoundException {
    Method setter = findDescriptor(pBean, pName).getWriteMethod();
    if (setter == null)
      throw new PropertyNotFoundException("Property " + pName + " of " + pBean.getClass().getName()
                                          + " has no setter");
    invoke(setter, pBean, new Object[] { pValue }, pName);
  }

  /** The descriptor of a property; PropertyNotFoundException when there is none. */
  private static PropertyDescriptor findDescriptor(Object pBean, String pName) throws PropertyNotFoundException {
    if (pBean == null || pName == null)
      throw new PropertyNotFoundException("No property " + pName + " of bean " + pBean);
    PropertyDescriptor[] descriptors;
    try {
      descriptors = Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors();
    }
    catch (IntrospectionException ie) {
      throw new PropertyNotFoundException("Cannot introspect " + pBean.getClass().getName() + ": " + ie);
    }
    for (int i = 0; i < descriptors.length; i++) {
      if (descriptors[i].getName().equals(pName))
        return descriptors[i];
    }
    throw new PropertyNotFoundException("No property " + pName + " in " + pBean.getClass().getName());
  }

  /** Call an accessor; failures inside it come back as IllegalArgumentException (runtime ones as they are). */
  private static Object invoke(Method pMethod, Object pBean, Object[] pArgs, String pName) {
    try {
      return pMethod.invoke(pBean, pArgs);
    }
    catch (InvocationTargetException ite) {
      Throwable cause = ite.getTargetException();
      if (cause instanceof RuntimeException)
        throw (RuntimeException) cause;
      if (cause instanceof Error)
        throw (Error) cause;
      throw new IllegalArgumentException("Accessing property " + pName + " failed: " + cause, cause);
    }
    catch (IllegalAccessException iae) {
      throw new IllegalArgumentException("Cannot access property " + pName + ": " + iae, iae);
    }
  }
}
