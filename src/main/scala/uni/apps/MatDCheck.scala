/*
 * Exercises the uni.data matrix API by building small Double matrices, applying arithmetic,
 * reductions, linear-algebra routines, masking, slicing and reshaping, and printing each result.
 * Everything runs in one sequence inside main, and later steps reuse m, v, w and A. Order matters,
 * because m and v are changed in place partway through, so earlier prints show their first
 * contents and later uses see the changed ones.
 */
package uni.apps

import uni.data.*
import uni.data.Mat.*

object MatDCheck {

  def main(args: Array[String]): Unit = {

    // Centres x on its mean and divides by its standard deviation; it is applied only to the
    // scaled random matrix near the end.
    def normalize(x: MatD): MatD = {
      (x - mean(x)) / std(x)
    }

    // ------------------------------
    // Construction
    // ------------------------------
    val m = Mat.zeros[Double](3, 4)
    val n = MatD(3, 4)
    println(s"m: ${m}")
    println(s"n: ${n}")

    val col = m(::,0)
    println(s"col: ${col}")

    // Four entries, matching the four columns of m, which it is added to below.
    val v = MatD.row(1.0, 2.0, 3.0, 4.0)
    println(s"v: ${v}")
    val w = MatD.ones(2, 2)
    println(s"w: ${w}")

    val eye = MatD.eye(2)
    println(s"eye: ${eye}")

    val r = MatD.arange(0, 10, 2)
    println(s"r: ${r}")

    val ls = MatD.linspace(0, 1, 5)
    println(s"ls: ${ls}")

    // ------------------------------
    // Operators
    // ------------------------------
    val result = m + v
    println(s"result: ${result}")

    val diff = w - eye
    println(s"diff: ${diff}")

    val prod = w * 2.0
    println(s"prod: ${prod}")

    val powr = w ~^ 2
    println(s"powr: ${powr}")

    // matrix multiplication (checks powr.cols == w.rows)
    val matMult = powr ~@ w
    println(s"matMult: ${matMult}")

    val div = w / 2.0
    println(s"div: ${div}")

    val mat_prod = w * eye
    println(s"mat_prod: ${mat_prod}")

    val sq = sqrt(m)
    println(s"sq: ${sq}")

    val ex = exp(v)
    println(s"ex: ${ex}")

    val lg = log(v)
    println(s"lg: ${lg}")

    val ab = v.abs
    println(s"ab: ${ab}")

    val cl = v.clip(0.0, 5.0)
    println(s"cl: ${cl}")

    val s = sum(m)
    println(s"s: ${s}")
    val s0 = m.sum(0)
    println(s"s0: ${s0}")
    val s1 = m.sum(1)
    println(s"s1: ${s1}")

    val mn = mean(m)
    println(s"mn: ${mn}")

    val mx = max(m)
    println(s"mx: ${mx}")

    // For this A the determinant is 1·4 − 2·3 = −2, so the inverse and solve steps work on a
    // nonsingular matrix.
    val A = MatD((1, 2), (3, 4))
    println(s"A: ${A}")
    val b = MatD.row(5.0, 6.0)
    println(s"b: ${b}")
    val x = A.solve(b)
    println(s"x: ${x}")

    val inv_A = inverse(A)
    println(s"inv_A: ${inv_A}")

    val det_A = determinant(A)
    println(s"det_A: ${det_A}")

    val _us2vt = svd(A)
    println(s"_us2vt: ${_us2vt}")
    val U = _us2vt._1
    println(s"U: ${U}")
    val s2 = _us2vt._2
    println(s"s2: ${s2.mkString(",")}")
    val Vt = _us2vt._3
    println(s"Vt: ${Vt}")

    val _qr = qrDecomposition(A)
    println(s"_qr: ${_qr}")
    val Q = _qr._1
    println(s"Q: ${Q}")
    val R = _qr._2
    println(s"R: ${R}")

    val mask = v.gt(1)
    println(s"mask: ${mask}")
    val filtered = v(mask)
    println(s"filtered: ${filtered}")

    // Desugars to v.update(mask, 0.0), which writes into v itself, so the later where, median and
    // percentile calls see the updated v.
    v(v.lt(0)) = 0.0
    println(s"v: ${v}")

    val sub = m(0 until 2, ::)
    println(s"sub: ${sub}")
    val col_ = m(::, 0)
    println(s"col_: ${col_}")
    val row_ = m(0, ::)
    println(s"row_: ${row_}")
    // 0 until 3 by 2 selects rows 0 and 2 of the three rows.
    val step = m(0 until m.rows by 2, ::)
    println(s"step: ${step}")

    val flat = flatten(m)
    println(s"flat: ${flat.mkString(",")}")
    // Both shapes hold twelve elements, since 3·4 = 2·6.
    val reshaped = m.reshape(2, 6)
    println(s"reshaped: ${reshaped}")

    val transposed = T(m)
    println(s"transposed: ${transposed}")

    val stacked = MatD.vstack(w, eye)
    println(s"stacked: ${stacked}")
    val hstacked = MatD.hstack(w, eye)
    println(s"hstacked: ${hstacked}")

    val result2 = MatD.where(v.gt(0), v, -v)
    println(s"result2: ${result2}")

    val rand_m = MatD.rand(3, 3)
    println(s"rand_m: ${rand_m}")
    val randn_m = MatD.randn(3, 3)
    println(s"randn_m: ${randn_m}")

    val med = median(v)
    println(s"med: ${med}")
    val pct = v.percentile(75)
    println(s"pct: ${pct}")

    // m is a val, so :+= and the later :*= must be methods that update m in place, not
    // reassignments.
    m :+= 1
    println(s"m: ${Mat.show(m)}")

    val biz = normalize(rand_m * 2.0)
    println(s"biz: ${biz}")

    // Rows 0, 1 and 2 are set to 0, 2 and 4, which the doubling below turns into 0, 4 and 8.
    for (i <- 0 until 3) {
      m(i, ::) = i * 2
    }

    m :*= 2
    println(s"m: ${Mat.show(m)}")

  }

}
