/*
 * A dense matrix of Double, Float or Boolean, stored row-major in one flat array: element (i, j)
 * sits at i*cols + j. MatD builds matrices by tabulating positions or stacking rows. Mat holds the
 * statistics, the linear algebra and the extension operators. The factorisations copy the data
 * into commons-math RealMatrix form and copy the results back. Arithmetic broadcasts against
 * scalars and against matrices with a single row or column, and returns new matrices. Only update,
 * :+= and :*= write into an existing data array.
 */
package uni.data

import scala.reflect.ClassTag
import org.apache.commons.math3.linear.*

/** The element types that a Mat holds. */
type MatElem = Double | Float | Boolean

/** A dense rows×cols matrix, its values row after row. */
final class Mat[T <: MatElem](r: Int, c: Int, val data: Array[T]):
  val shape: (Int, Int) = (r, c)
  override def toString: String = Mat.show(this)

type MatD = Mat[Double]
type MatF = Mat[Float]
type MatB = Mat[Boolean]
/**
 * The vector aliases are the same Mat type, so the compiler does not check whether a value is a
 * row or a column.
 */
type CVec[T <: MatElem] = Mat[T]
type RVec[T <: MatElem] = Mat[T]
type CVecD = CVec[Double]
type RVecD = RVec[Double]
type CVecF = CVec[Float]
type RVecF = RVec[Float]
type CVecB = CVec[Boolean]
type RVecB = RVec[Boolean]

export Mat.{rows, cols, ~^}

/** A CSV of numbers, a row a line; `nan` reads as NaN. */
def loadMatD(p: java.nio.file.Path): MatD =
  val src = scala.io.Source.fromFile(p.toFile)
  val lines = try src.getLines().map(_.trim).filter(_.nonEmpty).toVector finally src.close()
  val vals = lines.map(_.split(",").map(_.trim).map(s => if s.equalsIgnoreCase("nan") then Double.NaN else s.toDouble))
  // The column count comes from the first row, and an empty file gives a 0x0 matrix.
  new Mat(vals.length, vals.headOption.fold(0)(_.length), vals.flatten.toArray)

object MatD:
  def apply(r: Int, c: Int): MatD = Mat.zeros[Double](r, c)
  def apply(rows: Product*): MatD =
    // Each tuple becomes one row. Its elements must be Numbers, or the match fails: MatD((1, 2),
    // (3, 4)) gives a 2x2 matrix.
    vstack(rows.map(p => row(p.productIterator.map { case n: Number => n.doubleValue }.toSeq*))*)
  def tabulate(r: Int, c: Int)(f: (Int, Int) => Double): MatD =
    // k walks the row-major positions. With c = 3, k = 4 gives (4/3, 4%3) = (1, 1).
    new Mat(r, c, Array.tabulate(r * c)(k => f(k / c, k % c)))
  def row(xs: Double*): MatD = new Mat(1, xs.length, xs.toArray)
  def ones(r: Int, c: Int): MatD = tabulate(r, c)((_, _) => 1.0)
  def eye(n: Int): MatD = tabulate(n, n)((i, j) => if i == j then 1.0 else 0.0)
  def arange(start: Double, stop: Double, step: Double = 1.0): MatD =
    // The stop value is excluded: arange(0, 7) gives the seven values 0 to 6 in one row.
    row(Iterator.iterate(start)(_ + step).takeWhile(_ < stop).toSeq*)
  def linspace(start: Double, stop: Double, n: Int): MatD =
    // Both ends are included: linspace(0, 1, 3) gives 0, 0.5 and 1.
    row((0 until n).map(i => start + (stop - start) * i / (n - 1))*)
  def rand(r: Int, c: Int): MatD = tabulate(r, c)((_, _) => util.Random.nextDouble())
  def randn(r: Int, c: Int): MatD = tabulate(r, c)((_, _) => util.Random.nextGaussian())
  def vstack(ms: MatD*): MatD =
    // The column counts must all be equal. With no matrices at all there are no distinct counts,
    // so the require fails.
    require(ms.map(_.cols).distinct.size == 1, "vstack needs equal column counts")
    new Mat(ms.map(_.rows).sum, ms.head.cols, ms.flatMap(_.data).toArray)
  /**
   * Transposing each matrix, stacking the results and transposing back joins them side by side, so
   * here it is the row counts that must agree.
   */
  def hstack(ms: MatD*): MatD = Mat.T(vstack(ms.map(Mat.T)*))
  def where(mask: MatB, a: MatD, b: MatD): MatD =
    tabulate(mask.rows, mask.cols)((i, j) => if mask(i, j) then a(i, j) else b(i, j))

object Mat:
  /** An index, a sequence of indices (a Range too), or `::` for all. */
  type Sel = Int | Seq[Int] | ::.type

  def zeros[T <: MatElem: ClassTag](r: Int, c: Int): Mat[T] = new Mat(r, c, new Array[T](r * c))

  def show[T <: MatElem](m: Mat[T]): String =
    // Grouping by cols max 1 keeps grouped from getting a zero size. Output looks like "2x2 [[1.0,
    // 2.0], [3.0, 4.0]]".
    m.data.grouped(m.cols max 1).map(_.mkString("[", ", ", "]")).mkString(s"${m.rows}x${m.cols} [", ", ", "]")

  def sum(m: MatD): Double = m.data.sum
  def mean(m: MatD): Double = sum(m) / m.data.length
  def max(m: MatD): Double = m.data.max
  /**
   * This is the population deviation: the mean of the squared deviations, divided by n and not
   * n-1.
   */
  def std(m: MatD): Double = math.sqrt(mean((m - mean(m)) ~^ 2))
  def median(m: MatD): Double = m.percentile(50)
  def sqrt(m: MatD): MatD = m.map(math.sqrt)
  def exp(m: MatD): MatD = m.map(math.exp)
  def log(m: MatD): MatD = m.map(math.log)
  def flatten(m: MatD): IndexedSeq[Double] = m.data.toIndexedSeq
  def T(m: MatD): MatD = MatD.tabulate(m.cols, m.rows)((i, j) => m(j, i))

  /**
   * Each group of cols values becomes one row of the commons-math matrix.
   */
  private def real(m: MatD): RealMatrix = MatrixUtils.createRealMatrix(m.data.grouped(m.cols).toArray)
  private def fromReal(r: RealMatrix): MatD = new Mat(r.getRowDimension, r.getColumnDimension, r.getData.flatten)
  def inverse(m: MatD): MatD = fromReal(LUDecomposition(real(m)).getSolver.getInverse)
  def determinant(m: MatD): Double = LUDecomposition(real(m)).getDeterminant
  def svd(m: MatD): (MatD, IndexedSeq[Double], MatD) =
    val d = SingularValueDecomposition(real(m))
    (fromReal(d.getU), d.getSingularValues.toIndexedSeq, fromReal(d.getVT))
  def qrDecomposition(m: MatD): (MatD, MatD) =
    val d = QRDecomposition(real(m))
    (fromReal(d.getQ), fromReal(d.getR))
  /** The least-squares solution B of a ~@ B = b, for every column of b at once. */
  def lstsq(a: MatD, b: MatD): MatD = fromReal(QRDecomposition(real(a)).getSolver.solve(real(b)))

  /**
   * A scalar is applied to every element. For two matrices, each dimension must be equal or 1 on
   * one side, and a 1 is stretched. A 2x3 with a 1x3 gives 2x3; a 2x3 with a 1x2 fails the
   * require.
   */
  private def broadcast(a: MatD, b: MatD | Double)(f: (Double, Double) => Double): MatD = b match
    case x: Double => a.map(f(_, x))
    case b: MatD =>
      def dim(n: Int, k: Int) =
        require(n == k || n == 1 || k == 1, s"shapes ${a.shape} and ${b.shape} don't broadcast")
        n max k
      // A one-row or one-column operand is always read at index 0 along that axis, which is what
      // stretches it.
      def at(m: MatD, i: Int, j: Int) = m(if m.rows == 1 then 0 else i, if m.cols == 1 then 0 else j)
      MatD.tabulate(dim(a.rows, b.rows), dim(a.cols, b.cols))((i, j) => f(at(a, i, j), at(b, i, j)))

  /**
   * An Int selects one index, a Seq or Range is used as it is, and :: selects all n. For example,
   * 0 until 3 by 2 selects 0 and 2.
   */
  private def indices(s: Sel, n: Int): Seq[Int] = s match
    case i: Int => Seq(i)
    case is: Seq[Int] @unchecked => is
    case _ => 0 until n

  extension [T <: MatElem](m: Mat[T])
    def rows: Int = m.shape._1
    def cols: Int = m.shape._2
    def apply(i: Int, j: Int): T = m.data(i * m.cols + j)

  extension (m: MatD)
    def map(f: Double => Double): MatD = new Mat(m.rows, m.cols, m.data.map(f))
    def apply(r: Sel, c: Sel): MatD =
      val (is, js) = (indices(r, m.rows), indices(c, m.cols))
      // The slice is a new matrix built from the selected rows and columns in the order given.
      // Writing to it leaves m unchanged.
      MatD.tabulate(is.length, js.length)((i, j) => m(is(i), js(j)))
    /**
     * Returns the masked elements in row-major order as a single row. The mask is read through its
     * flat data, so it needs m's element count.
     */
    def apply(mask: MatB): MatD = MatD.row(m.data.indices.filter(mask.data(_)).map(m.data(_))*)
    def update(r: Sel, c: Sel, x: Double): Unit =
      // Writes x at every pair of the selected row and column indices, directly into m's array.
      for i <- indices(r, m.rows); j <- indices(c, m.cols) do m.data(i * m.cols + j) = x
    def update(mask: MatB, x: Double): Unit = m.data.indices.filter(mask.data(_)).foreach(m.data(_) = x)
    def +(b: MatD | Double): MatD = broadcast(m, b)(_ + _)
    def -(b: MatD | Double): MatD = broadcast(m, b)(_ - _)
    def *(b: MatD | Double): MatD = broadcast(m, b)(_ * _)
    def /(b: MatD | Double): MatD = broadcast(m, b)(_ / _)
    def ~^(b: MatD | Double): MatD = broadcast(m, b)(math.pow)
    def unary_- : MatD = m.map(-_)
    /**
     * These change m's own array, unlike + and *, which build a new matrix.
     */
    def :+=(x: Double): Unit = m.data.mapInPlace(_ + x)
    def :*=(x: Double): Unit = m.data.mapInPlace(_ * x)
    /** The matrix product. */
    def ~@(b: MatD): MatD =
      require(m.cols == b.rows, s"shapes ${m.shape} and ${b.shape} don't multiply")
      // Each entry is the dot product of row i of m and column j of b, summed over the shared
      // dimension.
      MatD.tabulate(m.rows, b.cols)((i, j) => (0 until m.cols).map(k => m(i, k) * b(k, j)).sum)
    def abs: MatD = m.map(math.abs)
    def clip(lo: Double, hi: Double): MatD = m.map(x => lo max (x min hi))
    /** Column sums (axis 0) as a row, or row sums (axis 1) as a column. */
    def sum(axis: Int): MatD = if axis == 0 then MatD.ones(1, m.rows) ~@ m else m ~@ MatD.ones(m.cols, 1)
    def gt(x: Double): MatB = new Mat(m.rows, m.cols, m.data.map(_ > x))
    def lt(x: Double): MatB = new Mat(m.rows, m.cols, m.data.map(_ < x))
    /** The p-th percentile, interpolated linearly between the two nearest values. */
    def percentile(p: Double): Double =
      val s = m.data.sorted
      val pos = p / 100 * (s.length - 1)
      val lo = pos.toInt
      // For [1, 2, 5, 7] at p = 25: pos = 0.75 and lo = 0, giving 1 + (2 - 1)·0.75 = 1.75. At p =
      // 100, lo + 1 is clamped to the last index, so the result is 7.
      s(lo) + (s((lo + 1) min (s.length - 1)) - s(lo)) * (pos - lo)
    /** x with a ~@ x = b, in b's shape. */
    def solve(b: MatD): MatD =
      // b's flat data is solved as a single vector, and the answer is then given b's rows and
      // cols.
      new Mat(b.rows, b.cols, LUDecomposition(real(m)).getSolver.solve(ArrayRealVector(b.data)).toArray)
    def reshape(r: Int, c: Int): MatD =
      require(r * c == m.data.length, s"cannot reshape ${m.shape} to ($r,$c)")
      // The data is cloned, so the reshaped matrix never shares its array with m.
      new Mat(r, c, m.data.clone)
