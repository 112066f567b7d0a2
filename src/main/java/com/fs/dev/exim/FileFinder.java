/*
 * Locates one file from a path that is an existing file, an existing directory, or a pattern such
 * as folder/prefix*.ext. find checks the path first. For a missing path, extract splits it into
 * folder, name prefix and extension, stores them in the fields, and findOut lists that folder
 * through FileListFilter. Filters set earlier by the setters or by main's -name/-ext flags apply
 * only when the path is an existing directory.
 */
package com.fs.dev.exim;

import java.io.File;
import java.io.FilenameFilter;

/*
 Java program for the specific file listing
*/

public class FileFinder{

  /**
   * Accepts a name that starts with name and ends with "." plus extension; a null part is not
   * checked, so two nulls accept every entry.
   */
  class FileListFilter implements FilenameFilter{

    private String name;

    private String extension;

    public FileListFilter(String name, String extension){
        this.name = name;
        this.extension = extension;
    }

    public boolean accept(File directory, String filename){
        boolean fileOK = true;
        if (name != null){
          fileOK &= filename.startsWith(name);
        }
        if (extension != null){
          // For example, extension "csv" accepts "a.csv" but not "acsv".
          fileOK &= filename.endsWith('.' + extension);
        }
        return fileOK;
    }
}

    private String filtername = null;

    private String filterext = null;

    private String folder = null;

    /**
     * Reads "-f folder", "-name prefix" and "-ext extension" pairs, matching flags regardless of
     * case; a flag in last place with no value is ignored, and nothing is printed unless -f was
     * given.
     */
    public static void main(String[] args){
        try{

         String folder = null;
         FileFinder finder =  new FileFinder();

         if(args.length > 0){

          int isz = args.length;
          for(int i = 0; i < isz; i ++){
            String para = args[i];
            if(para.equalsIgnoreCase("-f")){
               if(args.length > i + 1){
               folder = args[i + 1];
               }
            }
            else if(para.equalsIgnoreCase("-name")){
                if(args.length > i + 1){
                finder.setFilterName(args[i + 1]);
                }
            }

            else if(para.equalsIgnoreCase("-ext")){
                if(args.length > i + 1){
                finder.setFilterExtension(args[i + 1]);
                }
            }
          }//End for...
         }

         if(folder != null){
           String result = finder.find(folder);
           System.out.println("result is " + result);
          }
        }
       catch(Exception ex){
           ex.printStackTrace();
       }
    }



    /**
     * With "/" as separator, "in/sales*.csv" gives filterext "csv", folder "in" and filtername
     * "sales" (the text before the first '*'). Without a '.' nothing changes; without a separator
     * only filterext is set and folder keeps its earlier value.
     */
    public void extract(String fullfilename){


      int idx = fullfilename.lastIndexOf(".");
      if(idx >= 0){

        /**
         * obtain the file extension of filter
         */
        filterext = fullfilename.substring(idx + 1);

        /**
         * Obtain the folder name and file name
         */
       String temp = fullfilename.substring(0, idx);

       idx = temp.lastIndexOf(File.separator);

       if(idx >= 0){
        folder = temp.substring(0, idx);
        temp = temp.substring(idx + 1);
        idx = temp.indexOf("*");
        if(idx >= 0){
          temp = temp.substring(0, idx);
        }
        filtername = temp;
       }
      }
    }

    public String find(){
      return find(getFolder());
    }

    /**
     * Returns the path itself for an existing file, the first match in an existing directory, or
     * the result of treating a missing path as a pattern; returns null when nothing matches.
     */
    public String find(String folder){

        if(folder == null){
            return null;
        }
        else{
            File f = new File(folder);
            if(!f.exists()){
               // extract overwrites the filter fields before findOut builds its filter from them.
               extract(folder);
             return findOut(getFolder());
            }
            else{
              if(f.isFile()){
                return folder;
              }
              else{
                FileListFilter filter = new FileListFilter(getFilterName(),
                 getFilterExtension());

               File[] fs = f.listFiles(filter);

               if(fs != null && fs.length > 0){
                // File.listFiles gives no ordering guarantee, so which match comes back depends on
                // the file system.
                return fs[0].getAbsolutePath();
               }
              }
            }
        }
        return null;
    }

    /**
     * find the out.
     * @param folder - the full filename in the real folder.
     * @return String
     */
    public String findOut(String folder){
      if(folder == null){
          return null;
      }
      else{
          File f = new File(folder);
          if(f.exists()){
            if(f.isFile()){
              return folder;
            }
            else{
              FileListFilter filter = new FileListFilter(getFilterName(),
               getFilterExtension());

             File[] fs = f.listFiles(filter);

             if(fs != null && fs.length > 0){
              return fs[0].getAbsolutePath();
             }
            }
          }
      }
       return null;
    }

    public String getFilterExtension() {
      return filterext;
    }

    public String getFilterName() {
    return filtername;
  }

    public String getFolder() {
      return folder;
    }

     public void setFilterExtension(String extension) {
      filterext = extension;
    }

   public void setFilterName(String filtername) {
    this.filtername = filtername;
  }

  public void setFolder(String folder) {
    this.folder = folder;
  }
}
