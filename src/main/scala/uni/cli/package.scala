/*
 * Exposes ArgsParser's argument-walking helpers at the uni.cli package level, forwarding each call
 * unchanged to ArgsParser.
 */
package uni

package object cli {

   // Inline usage helpers, forwarded together with their default arguments
   export ArgsParser.{showUsage, _usage}

   /**
    * The usage callback returns Nothing, so it can only throw or end the program, never return
    * normally.
    */
   final def eachArg(args: Seq[String], usage: String => Nothing)
              (pf: PartialFunction[String, Unit]): Unit = ArgsParser.eachArg(args, usage)(pf)

   final def thisArg: String = ArgsParser.thisArg

   final def consumeNext: String = ArgsParser.consumeNext

   final def peekNext: String = ArgsParser.peekNext

   final def nextInt    : Int    = ArgsParser.nextInt

   final def nextLong   : Long   = ArgsParser.nextLong

   final def nextDouble : Double = ArgsParser.nextDouble
}
