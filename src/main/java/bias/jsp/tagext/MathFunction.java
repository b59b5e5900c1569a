/*
 * Base for numeric functions that run either over one content item or over a list of items, with
 * each subclass implementing both forms. operate dispatches on the data set's runtime type.
 * getPropertyValue turns one property of an item into a double, using the default and index set
 * beforehand.
 */
package bias.jsp.tagext;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.ThrowException;

abstract class MathFunction {

      protected String def = null;
      public void setDefault(String def) {
        this.def = def;
      }

      protected int index = -1;
      public void setIndex(int index) {
        this.index = index;
      }

      /**
       * Any other type goes to ThrowException.actionNotSupported, and the return of 0 is reached
       * only if that call returns. A null data set fails at getClass with a NullPointerException.
       */
      public double operate(Object dataSet, String[] args) throws Exception {
        if (dataSet instanceof WebContent) {
          return operate((WebContent)dataSet,args);
        }
        else if (dataSet instanceof WebContentList) {
          return operate((WebContentList)dataSet,args);
        }
        ThrowException.actionNotSupported("Math:"+dataSet.getClass().getName());
        return 0;
      }

      public abstract double operate(WebContent notice, String[] propertyNames) throws Exception;
      public abstract double operate(WebContentList noticelist, String[] propertyNames) throws Exception;

      /**
       * Reserved names match ignoring case, and their text fields are parsed as numbers. Other
       * names are read from the item's key, then fall back to def and finally to the name itself,
       * so a name written as a number acts as a constant. Example: property 2.5 with no key part
       * and no default yields 2.5.
       */
      public double getPropertyValue(WebContent notice, String property, int index) throws Exception {
        if (property == null) return notice.getId();
        if (property.equalsIgnoreCase("_id"))
          return notice.getId();
        if (property.equalsIgnoreCase("_index"))
          return index;
        if (property.equalsIgnoreCase("_date"))
          return notice.getDate().getTime();

        if (property.equalsIgnoreCase("_owner"))
          return Double.parseDouble(notice.getOwner());
        if (property.equalsIgnoreCase("_size"))
          return notice.getSize();
        if (property.equalsIgnoreCase("_filename"))
          return Double.parseDouble(notice.getContentName());
        if (property.equalsIgnoreCase("_type"))
          return Double.parseDouble(notice.getType());
        if (property.equalsIgnoreCase("_heading"))
          return Double.parseDouble(notice.getHeading());
        if (property.equalsIgnoreCase("_description"))
          return Double.parseDouble(notice.getDescription());

        if (property.equalsIgnoreCase("_resourcename")) return Double.parseDouble(notice.getResourcename());

        String value = notice.getKey().getPart(property);
        if (value==null) value = def;
        if (value==null) value = property;

        // this may throw a NumberFormatException
        return Double.parseDouble(value);
      }

}
