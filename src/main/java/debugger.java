// mostly a debugging class

class debugger {
   
   /**
    * The constructor prints this value before resetting it, so its message always reports false.
    */
   public boolean debugging = false;
   public String Name;

   debugger(String Nm) {
      Name = Nm;         
      System.out.println(">> Debugger [ " + Name + " ] started. Debugging set to " + debugging);
      debugging = false;
   }

   public void on() {
      debugging = true;
      System.out.println(">> " + Name + ": Debugging set to " + debugging);
   }
   
   public void off() {
      debugging = false;
      System.out.println(">> " + Name + ": Debugging set to " + debugging);
   }
   
   public void debug(String s0) {
      if (debugging) {
      
         // Messages longer than 69 characters are cut to 69 plus "...", e.g. 100 characters become
         // 72.
         if (s0.length() > 69) s0 = s0.substring(0,69) + "...";
      
         System.out.println(">> " + Name + ": " + s0);
         
      }
   }
}
