/*
 * Models one import or export definition, read from and written back to XML. It holds attributes
 * such as name, path and group, a list of ItemElement entries, an observer value and three script
 * texts. init reads the attributes before the children, so the group name is known when each item
 * is added and copied onto it. The obtain overloads reset every item, then fill its statement,
 * precedent and poster from a servlet request, a SmartUpload or a Parameter. observe marks which
 * items were ticked, and invalidateParameters and getParamByName walk the same three statements of
 * each item.
 */
package com.fs.dev.exim.util;

import com.jspsmart.upload.SmartUpload;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ImportExportElement implements Cloneable, Serializable {
      /**
       * Null until the first item is added. It is protected so subclasses can copy it when
       * cloning, and it holds ItemElement entries in insertion order.
       */
      protected Vector items = null;
      private String name = null;
      private String title = null;
      private String path = null;
      private String outpath = null;
      private String observer = null;
      /**
       * Both constructors overwrite this default with the tag passed in, and createElement uses it
       * as the element name.
       */
      private String tagName = "exim";
      private String group = null;
      private String groupname = null;
      private String startScripts = null;
      private String endScripts = null;
      private String exceptionScripts = null;
      private String section = null;

      public ImportExportElement(String tagName) {
        setTagName(tagName);
      }
      public ImportExportElement(String tagName,Element root) {
          setTagName(tagName);
          init(root);
      }
      /**
       * Linear search by exact name that returns the first match. It returns null for a null list,
       * for no match, or for a null name.
       */
      protected ParamElement getParamElement(Vector<ParamElement> paramlists,String name) {

        if(paramlists != null) {
          for(ParamElement para:paramlists) {
            if(para != null) {
              if(para.getName().equals(name)) {
                return para;
              }
            }
          }
          return null;
        } else {
          return null;
        }

      }
      /**
       * Attributes are read first so that groupname is already set when addElement copies it onto
       * each item.
       */
      protected void init(Element root) {
        initAttributes(root);
        StringBuilder buf1 = null;
        StringBuilder buf2 = null;
        StringBuilder buf3 = null;
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if(child.getNodeName().equals("item")) {
                    addElement(new ItemElement((Element)child));
                } else if(child.getNodeName().equals("observer")) {
                    // Only the first child node's value is used. A later observer element replaces
                    // the value from an earlier one.
                    if(child.getFirstChild() != null) {
                      setObserver(child.getFirstChild().getNodeValue());
                    }
                } else if(child.getNodeName().equals("start-scripts")) {
                   // Repeated start-scripts elements are joined with a newline: two elements
                   // holding "a" and "b" give a, newline, b. The end and exception branches below
                   // work the same way.
                   if(child.getFirstChild() != null) {
                       if(buf1 == null) {
                         buf1 = new StringBuilder();
                       }
                       if(buf1.length() > 0) {
                         buf1.append("\n");
                       }
                       buf1.append(child.getFirstChild().getNodeValue());
                    }
                } else  if(child.getNodeName().equals("end-scripts")) {
                   if(child.getFirstChild() != null) {
                       if(buf2 == null) {
                         buf2 = new StringBuilder();
                       }
                       if(buf2.length() > 0) {
                         buf2.append("\n");
                       }
                       buf2.append(child.getFirstChild().getNodeValue());
                    }
                } else  if(child.getNodeName().equals("exception-scripts")) {
                   if(child.getFirstChild() != null) {
                       if(buf3 == null) {
                         buf3 = new StringBuilder();
                       }
                       if(buf3.length() > 0) {
                         buf3.append("\n");
                       }
                       buf3.append(child.getFirstChild().getNodeValue());
                    }
                }
            } //end for element
        } //end for
        // The setters run only when at least one script element had content. Otherwise these
        // fields keep their earlier values, which are null on a fresh instance, and createElement
        // then omits those tags.
        if(buf1 != null) {
             setStartScripts(buf1.toString());
        }
        if(buf2 != null) {
             setEndScripts(buf2.toString());
        }
        if(buf3 != null) {
             setExceptionScripts(buf3.toString());
        }
      }
      /**
       * An empty or absent attribute leaves its field unchanged, because DOM returns an empty
       * string for missing attributes. Observer and scripts come from child elements in init, not
       * from here.
       */
      protected void initAttributes(Element root) {
         String attr;
         attr = root.getAttribute("name");
         if (attr != null&&!attr.equals("")) {
             name = attr;
         }
         attr = root.getAttribute("title");
         if (attr != null&&!attr.equals("")) {
             title = attr;
         }
         attr = root.getAttribute("path");
         if (attr != null&&!attr.equals("")) {
             path = attr;
         }
         attr = root.getAttribute("outpath");
         if (attr != null&&!attr.equals("")) {
             outpath = attr;
         }
         attr = root.getAttribute("group");
         if (attr != null&&!attr.equals("")) {
             group = attr;
         }
         attr = root.getAttribute("groupname");
         if (attr != null&&!attr.equals("")) {
             groupname = attr;
         }
         attr = root.getAttribute("section");
         if (attr != null&&!attr.equals("")) {
             section = attr;
         }
      }
      /**
       * Copies this element's current group name onto the item before adding it. Later
       * setGroupname calls do not reach items already held. An item already in the list, as judged
       * by its equals, is not added a second time.
       */
      public void addElement(ItemElement element) {
      if(element == null) {
            return;
       }
      if(items == null) {
            items = new Vector();
      }
      element.setGroupname(getGroupname());
      if(!items.contains(element)) {
            items.addElement(element);
      }
      }
      /**
       * Delegates to each item's clear. The items stay in the list, so its size is unchanged.
       */
      public void clear() {
         if(items != null) {
            int isz = items.size();
            for(int i = 0;i<isz;i++) {
              ItemElement ie = (ItemElement)items.elementAt(i);
              if(ie != null) {
                ie.clear();
              }
            }

         } else {
            return;
         }
      }
      /**
       * Shallow copy: the clone gets its own Vector, but both share the same ItemElement objects.
       * The catch cannot fire, because this class implements Cloneable.
       */
      public Object clone() {
        try {
          ImportExportElement aobject = (ImportExportElement)super.clone();
          if(this.items != null) {
            aobject.items = (Vector)this.items.clone();
          }
          return aobject;
        } catch(CloneNotSupportedException ex) {
          ex.printStackTrace();
          return null;
        }
      }
      /**
       * Returns null for a null document. name, title, path and outpath are written whenever they
       * are non-null, even if empty. group and groupname must hold non-blank text. Children follow
       * a fixed order: items, then start, end and exception scripts. The observer and section
       * fields are never written.
       */
      public Element createElement(Document doc) throws Exception{
        if(doc == null) {
          return null;
        }
        Element result = doc.createElement(getTagName());
        if(name != null) {
          result.setAttribute("name",name);
        }
        if(title != null) {
          result.setAttribute("title",title);
        }
        if(group != null&&group.trim().length() > 0) {
          result.setAttribute("group",group);
        }
        if(groupname != null&&groupname.trim().length() > 0) {
          result.setAttribute("groupname",groupname);
        }
        if(path != null) {
          result.setAttribute("path",path);
        }
        if(outpath != null) {
          result.setAttribute("outpath",outpath);
        }
        if(items != null) {
          int isz = items.size();
          for(int i = 0;i<isz;i++) {
            ItemElement ie = (ItemElement)items.elementAt(i);
            // Items that are null, or that produce no element, are skipped.
            if(ie != null) {
              Element element = ie.createElement(doc);
              if(element != null) {
                result.appendChild(element);
              }
            }
          }
        }
        if(startScripts != null) {
          Element element = doc.createElement("start-scripts");
          // Script text goes in as a text node, so markup characters in it are escaped when the
          // document is serialized.
          Text text = doc.createTextNode(startScripts);
          element.appendChild(text);
          result.appendChild(element);

        }
        if(endScripts != null) {
          Element element = doc.createElement("end-scripts");
          Text text = doc.createTextNode(endScripts);
          element.appendChild(text);
          result.appendChild(element);
        }
        if(exceptionScripts != null) {
          Element element = doc.createElement("exception-scripts");
          Text text = doc.createTextNode(exceptionScripts);
          element.appendChild(text);
          result.appendChild(element);
        }
        return result;

      }
      public String getEndScripts() {
        return endScripts;
      }

      public String getExceptionScripts() {
        return exceptionScripts;
      }

      public String getGroup() {
        return group;
      }
      public String getGroupname() {
        return groupname;
      }
      /**
       * Returns null when there is no list or when the index is at or past its size. A negative
       * index is not checked here, and elementAt throws for it.
       */
      public ItemElement getItemAt(int index) {
         if(items != null&&items.size() > index) {
           return (ItemElement)items.elementAt(index);
         } else {
           return null;
         }
      }
      public String getName() {
        return name;
      }

      public String getObserver() {
        return observer;
      }
      public String getOutpath() {
        return outpath;
      }
      /**
       * Searches item by item. Within an item it checks the statement's own parameters, then each
       * child statement from getElements, then the same for precedent and then for poster. The
       * first name match wins: a name defined on item 0's poster and on item 1's statement
       * resolves to item 0's. Returns null when nothing matches or there are no items.
       */
      public ParamElement getParamByName(String name) throws Exception{
        ParamElement result = null;
        if(items != null) {
           int isz = items.size();
           for(int i = 0;i<isz;i++) {
             ItemElement item = (ItemElement)items.elementAt(i);
             if(item != null) {
               StatementElement stm = item.statement;
               if(stm != null) {
                   result = getParamElement(stm.getParameters(),name);
                   if(result != null) {
                     return result;
                   }
                   Vector<StatementElement> stmlists = stm.getElements();
                   if(stmlists != null) {
                     for(StatementElement ste:stmlists) {
                       if(ste != null) {
                         result = getParamElement(ste.getParameters(),name);
                         if(result != null) {
                           return result;
                         }
                       }
                     }

                   }
               }
               stm = item.precedent;
               if(stm != null) {
                   result = getParamElement(stm.getParameters(),name);
                   if(result != null) {
                     return result;
                   }
                   Vector<StatementElement> stmlists = stm.getElements();
                   if(stmlists != null) {
                     for(StatementElement ste:stmlists) {
                       if(ste != null) {
                         result = getParamElement(ste.getParameters(),name);
                         if(result != null) {
                           return result;
                         }
                       }
                     }

                   }
               }
               stm = item.poster;
               if(stm != null) {
                   result = getParamElement(stm.getParameters(),name);
                   if(result != null) {
                     return result;
                   }
                   Vector<StatementElement> stmlists = stm.getElements();
                   if(stmlists != null) {
                     for(StatementElement ste:stmlists) {
                       if(ste != null) {
                         result = getParamElement(ste.getParameters(),name);
                         if(result != null) {
                           return result;
                         }
                       }
                     }

                   }
               }
             }
           }
        }
        return result;
      }
      public String getPath() {
        return path;
      }
      public String getSection() {
        return section;
      }
      public String getStartScripts() {
        return startScripts;
      }
      public String getTagName() {
        return tagName;
      }

      public String getTitle() {
        return title;
      }
      /**
       * True as soon as one item reports isUpload. False when there are no items or none of them
       * is uploading.
       */
      public boolean hasUploaded() {
          if(items != null) {
              int isz = items.size();
              for(int i = 0; i <isz;i++) {
                  ItemElement item = (ItemElement)items.elementAt(i);
                  if(item != null) {
                      if(item.isUpload()) {
                          return true;
                      }
                  }
              }
              return false;
          } else {
              return false;
          }

      }
      public Vector invalidateParameters(boolean ignore) {
        return invalidateParameters(ignore, false);
      }
      /**
       * Gathers the ParamElement arrays that each item's statement, precedent and poster return,
       * in that order. It keeps one entry per name, the first one met. If item 0's statement
       * returns a and b and item 1's poster returns b and c, the result is a, b (from item 0) and
       * c. Returns null with no items, or an empty Vector when nothing is reported.
       */
      public Vector invalidateParameters(boolean ignore,boolean validateBlank) {
        if(items == null) {
          return null;
        }
        Vector result = new Vector();
        // Serves only as a set of names already seen. put overwrites with a later param, but
        // result already holds the first one.
        Hashtable hat = new Hashtable();
        int isz = items.size();
        for(int i = 0;i<isz;i++) {
           ItemElement item = (ItemElement)items.elementAt(i);
           if(item != null) {
               StatementElement stm = item.statement;
               if(stm != null) {
                 ParamElement[] params = stm.invalidateParameters(ignore, validateBlank);
                 if(params != null) {
                   int jsz = params.length;
                   for(int j = 0;j<jsz;j++) {
                     if(hat.get(params[j].getName()) == null) {
                       result.addElement(params[j]);
                     }
                     hat.put(params[j].getName(),params[j]);
                   }
                 }
               }
               stm = item.precedent;
               if(stm != null) {
                 ParamElement[] params = stm.invalidateParameters(ignore,validateBlank);
                 if(params != null) {
                   int jsz = params.length;
                   for(int j = 0;j<jsz;j++) {
                     if(hat.get(params[j].getName()) == null) {
                       result.addElement(params[j]);
                     }
                     hat.put(params[j].getName(),params[j]);
                   }
                 }
               }
               stm = item.poster;
               if(stm != null) {
                 ParamElement[] params = stm.invalidateParameters(ignore, validateBlank);
                 if(params != null) {
                   int jsz = params.length;
                   for(int j = 0;j<jsz;j++) {
                     if(hat.get(params[j].getName()) == null) {
                       result.addElement(params[j]);
                     }
                     hat.put(params[j].getName(),params[j]);
                   }
                 }
               }
           }
        }
        return result;
      }
      
      /**
       * True only with two or more items and none of them confirmed. Zero or one item always gives
       * false.
       */
      public boolean isMultiItems() {
          if(items != null&&items.size() > 1) {
              int isz = items.size();
              for(int i = 0; i <isz;i++) {
                  ItemElement item = (ItemElement)items.elementAt(i);
                  if(item != null) {
                      if(item.isConfirm()) {
                          return false;
                      }
                  }
              }
              return true;
          } else {
              return false;
          }

      }
      /**
       * Returns the live list, or null before any item is added. Changes made through it affect
       * this element.
       */
      public Vector items() {
        return items;
      }
      public void observe(SmartUpload uploader) {
        observe(uploader,"fsItem");
      }
      /**
       * Acts only with two or more items. Every confirm flag is cleared, then item i is confirmed
       * when the upload's request has a parameter named verifyName followed by i, such as fsItem0
       * or fsItem1. Presence alone counts, so an empty value still confirms. With zero or one item
       * the flags keep their values.
       */
      public void observe(SmartUpload uploader,String verifyName) {
          if(uploader == null) {
              return;
          }
          if(verifyName == null) {
              verifyName = "fsItem";
          }
          if(items != null&&items.size() > 1) {
              resetConfirm();
              int isz = items.size();
              for(int i = 0; i <isz;i++) {
                  ItemElement item = (ItemElement)items.elementAt(i);
                  if(item != null) {
                      String verifier = uploader.getRequest().getParameter(verifyName + i);
                      item.setConfirm(verifier != null);
                  }
              }
          } else {
              return;
          }
      }
      public void observe(HttpServletRequest request) {
          observe(request,"fsItem");
      }
      /**
       * Same rule as the SmartUpload overload, reading the parameters straight from the servlet
       * request.
       */
      public void observe(HttpServletRequest request,String verifyName) {
          if(request == null) {
              return;
          }
          if(verifyName == null) {
              verifyName = "fsItem";
          }
          if(items != null&&items.size() > 1) {
              resetConfirm();
              int isz = items.size();
              for(int i = 0; i <isz;i++) {
                  ItemElement item = (ItemElement)items.elementAt(i);
                  if(item != null) {
                      String verifier = request.getParameter(verifyName + i);
                      item.setConfirm(verifier != null);
                  }
              }
          } else {
              return;
          }
      }
      /**
       * Resets all items first, then each item's statement, precedent and poster, in that order,
       * read their values from the upload. A null uploader returns before the reset, so current
       * values stay in place.
       */
      public void obtain(SmartUpload uploader) {
        if(uploader == null) {
          return;
        }
        reset();
        if(items != null) {
          int isz = items.size();
          for(int i = 0;i<isz;i++) {
             ItemElement item = (ItemElement)items.elementAt(i);
             if(item != null) {
               StatementElement stm = item.statement;
               if(stm != null) {
                   stm.obtain(uploader);
               }
               stm = item.precedent;
               if(stm != null) {
                   stm.obtain(uploader);
               }
               stm = item.poster;
               if(stm != null) {
                 stm.obtain(uploader);
               }
             }
          }
        } else {
          return;
        }
      }
      /**
       * Same sequence as the SmartUpload overload, reading from the servlet request.
       */
      public void obtain(HttpServletRequest request) {
        if(request == null) {
          return;
        }
        reset();
        if(items != null) {
          int isz = items.size();
          for(int i = 0;i<isz;i++) {
             ItemElement item = (ItemElement)items.elementAt(i);
             if(item != null) {
               StatementElement stm = item.statement;
               if(stm != null) {
                   stm.obtain(request);
               }
               stm = item.precedent;
               if(stm != null) {
                   stm.obtain(request);
               }
               stm = item.poster;
               if(stm != null) {
                 stm.obtain(request);
               }
             }
          }
        } else {
          return;
        }
      }
      /**
       * Unlike the request overloads, this does not reset first and does not visit the three
       * statements itself. Each item's own obtain receives the Parameter, and an exception from
       * one item ends the loop for the items after it.
       */
      public void obtain(Parameter parameter)  throws Exception{
        if(items == null) {
          return;
        }
        int isz = items.size();
        for(int i = 0;i<isz;i++) {
           ItemElement item = (ItemElement)items.elementAt(i);
           item.obtain(parameter);
        }

      }
      /**
       * Calls reset on every non-null item. With no list it does nothing.
       */
      public void reset() {
          if(items != null) {
              int isz = items.size();
              for(int i = 0; i <isz;i++) {
                  ItemElement ie = (ItemElement)items.elementAt(i);
                  if(ie != null) {
                      ie.reset();
                  }
              }
          } else {
              return;
          }

      }
      /**
       * Clears every item's confirm flag. Both observe overloads call this before setting flags
       * from the request.
       */
      public void resetConfirm() {
          if(items != null) {
              int isz = items.size();
              for(int i = 0; i <isz;i++) {
                  ItemElement ie = (ItemElement)items.elementAt(i);
                  if(ie != null) {
                      ie.setConfirm(false);
                  }
              }
          } else {
              return;
          }

      }

      /**
       * Copies every request parameter into the given Parameter. When getParamByName finds a
       * same-named ParamElement with a non-null value, that value replaces the request value: a
       * request value "x" for id stays "x" unless a matching param holds a value. A null request
       * or parameter does nothing.
       */
      public void retain(HttpServletRequest request,Parameter parameter) {
        if(request == null) {
          return;
        }
        if(parameter == null) {
          return;
        }
        Enumeration ens = request.getParameterNames();
        while(ens.hasMoreElements()) {
          String name =(String)ens.nextElement();
          String value = request.getParameter(name);
          if(name != null&&value != null) {
            parameter.setParameter(name,value);
            ParamElement pr = null;
            try {
                pr = getParamByName(name);
            } catch(Exception ex) {
                // lookup failure keeps the request value
            }
            if(pr != null) {
              if(pr.getValue() != null) {
                parameter.setParameter(name,pr.getValue());
              }


            }
          }
        }

      }
      public void setEndScripts(String scripts) {
        this.endScripts = scripts;
      }

      public void setExceptionScripts(String scripts) {
        this.exceptionScripts = scripts;
      }

      public void setGroup(String group) {
        this.group = group;
      }
      public void setGroupname(String groupname) {
        this.groupname = groupname;
      }
      public void setName(String name) {
        this.name = name;
      }

      public void setObserver(String observer) {
        this.observer = observer;
      }
      public void setOutpath(String outpath) {
        this.outpath = outpath;
      }
      public void setPath(String path) {
        this.path = path;
      }
      public void setSection(String section) {
        this.section = section;
      }
      public void setStartScripts(String scripts) {
        this.startScripts = scripts;
      }
      public void setTagName(String tagName) {
        this.tagName = tagName;
      }
      public void setTitle(String title) {
        this.title = title;
      }

      /**
       * Shows name, title, path and the string form of the items Vector. The other fields are left
       * out.
       */
      public String toString() {
          return super.toString() + "{name=" + name + ",title=" + title + ",path=" + path + "," + items +"}";
      }
}
